/*
 * Checks that BuildInfo.main prints the view label, transaction name and build time, and that
 * getBuildInfo and getBuildInfoMap report the same label and time plus the jar name.
 */
package oracle.wsm.agent.handler.jaxws.was;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Tests the build identity that BuildInfo reports.
 */
public class BuildInfoTest
{
    @Test
    public void mainPrintsTheBuildAndCallersGetTheSame() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            BuildInfo.main(new String[0]);
        } finally {
            // Restoring in finally keeps System.out redirected for no later test, even when main
            // throws.
            System.setOut(out);
        }
        // The trim drops the trailing line ending, so the comparison covers just the three printed
        // lines.
        assertEquals("VIEW_LABEL:     ENTSEC_11.1.1.7.0_GENERIC_130225.1523\nVIEW_TXN_NAME:  NONE\n"
                     + "BUILD_TIME:     02/25/2013 17:13:35 PST", printed.toString().trim());
        assertTrue(BuildInfo.getBuildInfo().contains("VIEW_LABEL           = ENTSEC_11.1.1.7.0_GENERIC_130225.1523\n"));
        assertEquals("02/25/2013 17:13:35 PST", BuildInfo.getBuildInfoMap().get("BUILD_TIME"));
        assertEquals("wsm-agent-was", BuildInfo.getBuildInfoMap().get("JAR_FILE"));
    }
}
