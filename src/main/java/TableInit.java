/*
 * Reads a CSV file of address ranges, checks each range against the ones before it for overlap and
 * assigns numeric ids to new account and cost centre names. It collects INSERT statements in three
 * lists, then runs them all against a MySQL database. Each data line has five comma-separated
 * columns: start IP, CIDR number, end IP, account name and cost centre name. The parallel lists
 * sipls and eipls hold each accepted range for findOverlap. A bad line exits the process before
 * performDBUpdate is reached, so nothing is written for a file that fails to parse.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

class TableInit {
	private static String myInputFile = "";
	/**
	 * performDBUpdate runs these lists in this order, so account and cost centre rows go in before
	 * the Network rows that carry their ids.
	 */
	private static ArrayList aclst = new ArrayList();
	private static ArrayList cclst = new ArrayList();
	private static ArrayList nwlst = new ArrayList();

	public static void main(String[] args) throws Exception {
		// These map each name to its assigned id, so a name that repeats on later lines reuses the
		// first id instead of getting a new row.
		HashMap accoHM = new HashMap(5000);
		HashMap costcHM = new HashMap(5000);
		int accoid = 1000;
		int costid = 2000;
		String dbmachine = "localhost";
		String dbname = "DigiToll";
		String username = "digitoll";
		String password = "DB_PASSWORD"; 
		try {
			 if(args.length != 3 && args.length != 7 ) {
				 System.out.println("Usage: java TableInit inputCSV_File_Name AccountStartNumber CostCentreStartNumber [DBMachine DBName DBUser DBPassword]");
				 System. exit(1);
			 }
			 else if( args.length == 3 ) {
					myInputFile = args[0];
					accoid  = Integer.parseInt(args[1]);
					costid  = Integer.parseInt(args[2]);
			 }
			 else if( args.length == 7 ) {
					myInputFile = args[0];
					accoid  = Integer.parseInt(args[1]);
					costid  = Integer.parseInt(args[2]);
					dbmachine = args[3];
					dbname    = args[4];
					username  = args[5];
					password  = args[6];
			 }
		} catch (NumberFormatException nfe) {
						System.out.println("AccountStartNumber or CostCentreStartNumber must be integer");
						System. exit(1);
		}
		if( (accoid <= 1) || (costid <= 1) ) {
				System.out.println("AccountStartNumber or CostCentreStartNumber must be integer>1");
				System. exit(1);
		}
		BufferedReader  br = null;
		String line = "";
		int lineNu = 0;
		// Each new name increments the counter before using it, so this makes the first id equal
		// the given start number: 1000 becomes 999, then 1000.
		accoid--;
		costid--;
				 
		String ninsert = "INSERT INTO Network values (";
		String nvalue = "";
		String cvalue = "";
		String ainsert = "INSERT INTO Account values (";
		String cinsert = "INSERT INTO CostCentre values(";
		// Appended after the account name, its id and the two autocreat flags to finish the
		// Account row.
		String activeSub = "'', '', '', '', '', '', '', '', '');";
		String activeCC   = "1);";
		String autocreat = "1, 1,";
		long snum = 0;
		long enumb = 0;
		PrintWriter f1 = null;
		PrintWriter f2 = null;
		PrintWriter f3 = null;
		
		// DBG is false, so these copies of the statements are only written when that field is
		// changed.
		if(DBG) {
				f1 = new PrintWriter(new FileWriter("./tmpnw.sql"));
				f2 = new PrintWriter(new FileWriter("./tmpac.sql"));
				f3 = new PrintWriter(new FileWriter("./tmpcc.sql"));
		}
		try {	
			br = new BufferedReader(new FileReader(myInputFile));
			while ((line = br.readLine()) != null) {   
				lineNu++;
				// Skips empty lines, lines starting with '#' and any line whose first character is
				// 'S'.
				if((line.length() == 0) || (line.charAt(0) == '#') || (line.charAt(0) == 'S'))
						continue;
				StringTokenizer st = new StringTokenizer(line, ",") ;
				// StringTokenizer drops empty fields, so a blank column lowers the count and the
				// line is rejected.
				if (st.countTokens() != 5) {
					System.out.println("This line: "+line+" contains wrong columns.");
					System.out.println("Please revise this line and run this program again.");
					System. exit(1); 
				}
				
				String cvalue1 = st.nextToken();
				snum = str2Num(cvalue1); 
				// The start is checked as a single point first; eipls gets its end only later, and
				// findOverlap loops over eipls.size(), so this pending start is never compared
				// with itself.
				if(findOverlap(lineNu, "StartIP",snum,snum)) System. exit(1);	//exit if overlap found else continue
				else
					sipls.add(new Long(snum));
				   
				int cidr = Integer.parseInt(st.nextToken()) ;
				String cvalue2;
				if(cidr > 0) {
					CIDR tmpC = new CIDR(cvalue1, cidr);
					enumb=tmpC.getBroadcastLongAddr(); 
					cvalue2 = st.nextToken();
				} else {
					cvalue2 = st.nextToken();
					enumb = str2Num(cvalue2);
				}
				if (enumb < snum) {
					System.out.println("Wrong data for 3rd column "+cvalue2+" in line "+line+". Correct data and run it again.");
					if(DBG) {
						f1.close();
						f2.close();
						f3.close();
					} 
					System. exit(1);
					
				}
				// The whole range is checked once its end is known because a new range can start
				// outside every earlier range but still run into one or cover it.
				if(findOverlap(lineNu, "EndIP",snum,enumb)) System. exit(1);		//exit if overlap found else continue
				else
					eipls.add(new Long(enumb));
				nvalue = "";
				cvalue = st.nextToken();
				if(!accoHM.containsKey(cvalue) ) {
						accoid++;
						accoHM.put(cvalue, new Integer(accoid));
						nvalue = nvalue + accoid;
						// sqlQuote keeps a quote in the name from ending the literal, so a'b is
						// written as 'a''b'.
						cvalue = ainsert + "'" + sqlQuote(cvalue) + "', " + accoid + ", " +autocreat+ activeSub;
						if(DBG) f2.println(cvalue);
						aclst.add(cvalue);
				}
				else {
						int tmint = ((Integer)accoHM.get(cvalue)).intValue();
						nvalue = nvalue + tmint;
				}
				String cvalue3 = st.nextToken();
				if(!costcHM.containsKey(cvalue3) ) {
						costid++;
						costcHM.put(cvalue3, new Integer(costid));
						cvalue3 = cinsert + "'" + sqlQuote(cvalue3) + "', " +costid+ ", " + activeCC;
						if(DBG) f3.println(cvalue3);
						cclst.add(cvalue3);
						
						// A Network row holds the start and end as numbers, then the account id
						// and the cost centre id.
						nvalue = ninsert +  snum + ", " + enumb + ", " + nvalue + ", " + costid + ");";
				}
				else {
						int tmint3 = ((Integer)costcHM.get(cvalue3)).intValue();
						nvalue = ninsert + snum + ", " + enumb + ", " + nvalue + ", " + tmint3 + ");";
				}
				nwlst.add(nvalue);
				if(DBG) f1.println(nvalue);
			}; //while()
			if(DBG) {
				f1.close();
				f2.close();
				f3.close();
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
			System. exit(1);
		}    
		performDBUpdate(dbmachine, dbname, username, password);
	} // main() method
	 
	private static long str2Num(String s) {
		int[] b = new int[4];
		long num = 0;
		StringTokenizer st = new StringTokenizer(s, ".");
		for(int i=0; i<4; i++)
			b[i] = Integer.parseInt(st.nextToken()) ;
		num = (((256L*b[0]+b[1])*256L+b[2])*256L+b[3]); 
		return num;
	}
	
	// escape a value for use inside a single-quoted SQL string literal
	private static String sqlQuote(String s) {
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static void performDBUpdate(String dbmachine, String dbname, String username, String password) {
		Connection con = null;
	
		// A failure here is only printed; the connection attempt below then throws SQLException
		// and the process exits with 2.
		try{Class.forName("org.gjt.mm.mysql.Driver");}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try{
			// Statements run one at a time on this connection; an SQL error exits with code 2 and
			// any other exception with 3.
			con=DriverManager.getConnection("jdbc:mysql://" +dbmachine+ "/"+dbname+"?user="+username+"&password="+ password);
			Statement st=con.createStatement();
			
			for (int i=0; i < aclst.size(); i++)
				st.executeUpdate((String) aclst.get(i));
			for (int j=0; j < cclst.size(); j++)
				st.executeUpdate((String) cclst.get(j));
			for (int k=0; k < nwlst.size(); k++)
				st.executeUpdate((String) nwlst.get(k));
			st.close();
			con.close();
			System.out.println(dbname + " tables: Network, Account, CostCentre are successfully initialized.");
			} 
			catch(SQLException ex)
			{
				ex.printStackTrace();
				System.exit(2);
			}
			catch(Exception ex)
			{
				ex.printStackTrace(); 
				System.exit(3);
			} 
	}

	private static boolean findOverlap(int lineNu, String sOrE, long start, long ip) {
		boolean overlap = false;
		int size = eipls.size();
		for( int x=0; x< size; x++ ) {
			long ts = ((Long)sipls.get(x)).longValue();
			long te = ((Long)eipls.get(x)).longValue();
			// The range from start to ip overlaps when it shares any address with an earlier
			// range, including either end; a start check passes the start address as both.
			if( (ip >= ts) && (start <= te) ) {
				overlap = true;
				String txt = CIDR.num2Str(ip);
				String txt2 = CIDR.num2Str(ts);
				System.out.println("At line "+lineNu+", "+sOrE+" "+txt+" is found to overlap the earlier range with StartIP="+txt2);
				break;
			}
		}
		return overlap;
	}
	
	/**
	 * Index x of sipls and index x of eipls together give one accepted range.
	 */
	private static ArrayList sipls = new ArrayList();
	private static ArrayList eipls = new ArrayList();
	private static boolean DBG = false;
}
