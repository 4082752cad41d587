/*
 * Tests the CIDR class directly for broadcast arithmetic, and runs its main in a child JVM to
 * check the exit code and message printed for a bad prefix or an unaligned start address.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CIDRTest {
	// runs a program in a child JVM, as both end through System.exit; returns "exitCode:output"
	static String run(String... args) throws Exception {
		// The child uses the running JVM's java binary and classpath, so the program classes it
		// names are found there.
		ArrayList cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a child filling the pipe cannot block while
		// the parent waits.
		String out = new String(p.getInputStream().readAllBytes());
		return p.waitFor() + ":" + out;
	}

	@Test
	public void broadcastForEachOctetBoundary() {
		assertEquals("10.31.255.255", CIDR.num2Str(new CIDR("10.16.0.0", 12).getBroadcastLongAddr()));
		assertEquals(2886731775L, new CIDR("172.16.4.0", 22).getBroadcastLongAddr());
		// /28 leaves 4 host bits: 224 + 15 gives 192.168.255.239.
		assertEquals(3232301039L, new CIDR("192.168.255.224", 28).getBroadcastLongAddr());
	}

	@Test
	public void wrongPrefixOrUnalignedStartExits() throws Exception {
		assertEquals("1:wrong cidr value(not in range 8..30): 31\n", run("CIDR", "10.0.0.0", "31"));
		assertEquals("1:wrong cidr value(not in range 8..30): 7\n", run("CIDR", "10.0.0.0", "7"));
		// 250 is not a multiple of 16, the /28 block size, so the start is rejected even though
		// the prefix is in range.
		assertEquals("1:You cannot have subnet as 10.0.0.250/28\n", run("CIDR", "10.0.0.250", "28"));
	}
}
