-- The tables that TableInit loads, with their columns in the order its INSERT strings fill them.
CREATE TABLE Account (
	Name VARCHAR(255),
	AccountID INT PRIMARY KEY,
	AutoCreate1 INT,
	AutoCreate2 INT,
	ActiveSub1 VARCHAR(255),
	ActiveSub2 VARCHAR(255),
	ActiveSub3 VARCHAR(255),
	ActiveSub4 VARCHAR(255),
	ActiveSub5 VARCHAR(255),
	ActiveSub6 VARCHAR(255),
	ActiveSub7 VARCHAR(255),
	ActiveSub8 VARCHAR(255),
	ActiveSub9 VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE CostCentre (
	Name VARCHAR(255),
	CostCentreID INT PRIMARY KEY,
	ActiveCC INT
) ENGINE=InnoDB;

CREATE TABLE Network (
	StartIP BIGINT PRIMARY KEY,
	EndIP BIGINT,
	AccountID INT,
	CostCentreID INT,
	FOREIGN KEY (AccountID) REFERENCES Account (AccountID),
	FOREIGN KEY (CostCentreID) REFERENCES CostCentre (CostCentreID)
) ENGINE=InnoDB;
