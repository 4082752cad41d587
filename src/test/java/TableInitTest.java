/*
 * Runs TableInit in a child JVM on temporary CSV files and checks its exit code and messages. For
 * a good file it reads the Account, CostCentre and Network tables back over JDBC. The tables are
 * emptied before and after the loading test, so its assertions see only rows from that CSV. Bad
 * arguments and bad lines must end with exit code 1, and a refused database login with exit code
 * 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.stream.Stream;

import org.junit.Test;

// Needs the DigiToll database and the digitoll user that the README and .ci/run set up.
public class TableInitTest {
	// writes csv to a temp file and runs TableInit on it with start numbers 1000 and 2000
	private static String load(String csv, String... dbArgs) throws Exception {
		Path f = Files.createTempFile("ranges", ".csv");
		f.toFile().deleteOnExit();
		Files.writeString(f, csv);
		// Any database arguments come after the three fixed ones, in the optional order shown by
		// the usage message.
		return CIDRTest.run(Stream.concat(Stream.of("TableInit", f.toString(), "1000", "2000"), Stream.of(dbArgs)).toArray(String[]::new));
	}

	// the rows of a query, columns joined by ',' and rows ended by ';'
	private static String rows(Connection con, String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		String r = "";
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				r = r + (i > 1 ? "," : "") + rs.getString(i);
			r = r + ";";
		}
		return r;
	}

	private static void clear(Connection con) throws Exception {
		// Network rows are deleted before the Account and CostCentre rows that their AccountID and
		// CostCentreID columns number.
		for (String t : new String[] {"Network", "Account", "CostCentre"})
			con.createStatement().executeUpdate("DELETE FROM " + t);
	}

	@Test
	public void loadsAccountsCostCentresAndNetworks() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost/DigiToll", "digitoll", "DB_PASSWORD")) {
			clear(con);
			try {
				assertEquals("0:DigiToll tables: Network, Account, CostCentre are successfully initialized.\n",
						load("StartIP,CIDR,EndIP,Account,CostCentre\n# a comment\n\n192.168.1.0,24,-,acme,sales\n"
								+ "10.0.0.1,0,10.0.0.9,acme,o'k\\x\n10.0.1.0,28,-,beta,sales\n"));
				// IDs count up from the start numbers in order of first appearance: acme 1000,
				// beta 1001. The header, the "#" line and the blank line add no rows.
				assertEquals("acme,1000,1,1,;beta,1001,1,1,;", rows(con, "SELECT Name, AccountID, AutoCreate1, AutoCreate2, ActiveSub9 FROM Account ORDER BY AccountID"));
				// The quote and backslash in o'k\x are stored literally, as cost centre 2001.
				assertEquals("sales,2000,1;o'k\\x,2001,1;", rows(con, "SELECT * FROM CostCentre ORDER BY CostCentreID"));
				assertEquals("167772161,167772169,1000,2001;167772416,167772431,1001,2000;3232235776,3232236031,1000,2000;",
						rows(con, "SELECT * FROM Network ORDER BY StartIP"));
			} finally {
				clear(con);
			}
		}
	}

	@Test
	public void wrongArgumentsOrLinesExitBeforeTheDatabase() throws Exception {
		assertEquals("1:Usage: java TableInit inputCSV_File_Name AccountStartNumber CostCentreStartNumber [DBMachine DBName DBUser DBPassword]\n",
				CIDRTest.run("TableInit", "x.csv"));
		assertEquals("1:AccountStartNumber or CostCentreStartNumber must be integer\n", CIDRTest.run("TableInit", "x.csv", "a", "2000"));
		// A start number of 1 fails the same check that requires more than 1.
		assertEquals("1:AccountStartNumber or CostCentreStartNumber must be integer>1\n", CIDRTest.run("TableInit", "x.csv", "1000", "1"));
		assertEquals("1:This line: 10.0.0.0,24,-,acme contains wrong columns.\nPlease revise this line and run this program again.\n",
				load("10.0.0.0,24,-,acme\n"));
		assertEquals("1:At line 2, StartIP 10.0.0.5 is found to overlap the earlier range with StartIP=10.0.0.0\n",
				load("10.0.0.0,24,-,a,c\n10.0.0.5,0,10.0.1.5,a,c\n"));
		assertEquals("1:At line 2, EndIP 10.0.1.7 is found to overlap the earlier range with StartIP=10.0.1.0\n",
				load("10.0.1.0,24,-,a,c\n10.0.0.0,0,10.0.1.7,a,c\n"));
		// 9.0.0.0..11.0.0.0 encloses the earlier /24 and is reported as an EndIP overlap.
		assertEquals("1:At line 2, EndIP 11.0.0.0 is found to overlap the earlier range with StartIP=10.0.0.0\n",
				load("10.0.0.0,24,-,a,c\n9.0.0.0,0,11.0.0.0,a,c\n"));
		// An end address below the start address is rejected before any database access.
		assertEquals("1:Wrong data for 3rd column 10.0.0.1 in line 10.0.0.9,0,10.0.0.1,a,c. Correct data and run it again.\n",
				load("10.0.0.9,0,10.0.0.1,a,c\n"));
	}

	@Test
	public void wrongDatabasePasswordExits2() throws Exception {
		String out = load("10.0.0.0,24,-,a,c\n", "localhost", "DigiToll", "digitoll", "wrong");
		// Exit code 2 marks a failed connection; the text comes from the server's error message.
		assertTrue(out, out.startsWith("2:") && out.contains("Access denied"));
	}
}
