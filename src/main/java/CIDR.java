import java.util.StringTokenizer;

/**
 * Holds a subnet start address and prefix length, and derives the broadcast address by adding the
 * host-bit span to each octet.
 */
class CIDR {
	private String mySubnetAddr = "0.0.0.0";
	private int myCIDRNum = 8;
	
	// constructor
	public CIDR(String subnetIP, int CIDRNumber) {
		this.mySubnetAddr = subnetIP;
		this.myCIDRNum = CIDRNumber;
	}
	
	// return four int-array as byte-wise offsets
	public int[] getByteOffsets() {
		int cidren = myCIDRNum;
		if ((cidren > 30) || (cidren < 8)) {
			 System.out.println("wrong cidr value(not in range 8..30): "+cidren);
			 System.exit(1);
		}
		int[] by = new int[4];
		by[0] = 0;
		// Picks which octet holds the boundary between network and host bits: 8..15 gives 2,
		// 16..23 gives 1, 24..30 gives 0.
		switch ((31-cidren) / 8) {
			// For /12 the second octet gets (1<<4)-1 = 15 and the lower octets are all host bits,
			// so the offsets are {0,15,255,255}.
			case 2: by[1] = (1<< (16-cidren))-1;
				  by[2] = 255; 
				  by[3] = 255;
				  break; 
			case 1: by[1] = 0;
				  by[2] = (1<< (24-cidren))-1;
				  by[3] = 255; 
				  break;
			case 0: by[1] = 0;
				  by[2] = 0; 
				  by[3] = (1<< (32-cidren))-1;
				  break;
			 default: System.out.println("wrong cidr value(not in range 8..30): "+cidren);
		}
		return by;
	}
	
	//  return string representation of broadcast address
	public String getBroadcastStrAddr() {
		int[] proffset = new int[4];
		proffset = getByteOffsets();
		int[] bva = new int[4];
		int [] sunetIPByte = new int[4];		 
		sunetIPByte = str2IntArr(mySubnetAddr);
		String b = "";
		int overrun = 0;
		for(int i=0; i < 4; i++) {
			// The octets are added without carry, so any sum above 255 means the start address is
			// not aligned to the prefix and the subnet is rejected.
			bva[i] = sunetIPByte[i] + proffset[i] ;
			if(bva[i] > 255) {  
				overrun = 1;
				break;
			} 
			if(i < 3) 
				b = b + bva[i] + ".";
			else
				b = b + bva[i];
		}
		
		if(overrun == 1) {
			System.out.println("You cannot have subnet as "+mySubnetAddr+"/"+myCIDRNum);
			System.exit(1);
		}
		return b;
	}
	
	//  return long representation of broadcast address
	public long getBroadcastLongAddr() {
		return str2Num(getBroadcastStrAddr());
	} 
	
	// debug main method
	public static void main(String[] args) throws Exception {
		// test command:  java CIDR 192.168.255.224 28
		String subIP = args[0];
		int cidr= Integer.parseInt(args[1]);
		CIDR tmpC = new CIDR(subIP, cidr);
		System.out.println("broadcast str  addr for "+subIP+"/"+cidr+" is "+tmpC.getBroadcastStrAddr());
		System.out.println("broadcast long addr for "+subIP+"/"+cidr+" is "+tmpC.getBroadcastLongAddr());
	}
	
	// conversion method to convert a string representation of IP address into 
	// an int-array, say "0.0.0.16" is converted to {0, 0, 0, 16}
	private static int [] str2IntArr (String s) {
		int [] proffset = new int[4];
		StringTokenizer st = new StringTokenizer(s, ".");
		for(int i=0; i<4; i++)
			proffset[i] = Integer.parseInt(st.nextToken()) ;	 
		return proffset;
	}
	
	// conversion method to convert a string representation of IP address into a long number
	private long str2Num(String s) {
		int[] b = new int[4];
		long num = 0;
		StringTokenizer st = new StringTokenizer(s, ".");
		for(int i=0; i<4; i++)
			b[i] = Integer.parseInt(st.nextToken()) ;
		num = (((256L*b[0]+b[1])*256L+b[2])*256L+b[3]);
		return num;
	}
	
	// conversion method to convert long number representation of IP address into a string
	public static String num2Str(long x) {
		// Index 0 is never read; the loop divides by 2^24, 2^16 and 2^8 in turn, and the remainder
		// becomes the last octet.
		int[] divisor = {0,256*256*256, 256*256, 256};
		long[] b =  new long[4];
		String r = "";
		long quotient = 0;
		long remindant = x;
		for(int i=0; i<3; i++ ) {
			quotient = remindant / divisor [i+1];
			remindant = remindant - quotient * divisor[i+1];
			b[i] = quotient;
			r = r + b[i] + ".";
		}
		b[3] = remindant;
		r = r + b[3];
		return r;
	}
}
