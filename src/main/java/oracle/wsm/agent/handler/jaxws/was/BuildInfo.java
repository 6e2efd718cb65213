/*
 * Holds fixed build identification for the agent jar and exposes it in three ways: as formatted
 * text, as a map keyed by the constant names, and printed by main. Every value is a compile-time
 * constant, so each call reports the same data.
 */
package oracle.wsm.agent.handler.jaxws.was;

import java.util.HashMap;
import java.util.Map;

public class BuildInfo
{

    public final static String JAR_FILE        =  "wsm-agent-was";
    public final static String VIEW_LABEL      =  "ENTSEC_11.1.1.7.0_GENERIC_130225.1523";
    public final static String VIEW_TXN_NAME   =  "NONE";
    public final static String BUILD_TIME      =  "02/25/2013 17:13:35 PST";
    
    /**
     * Produces one header line with the jar name, then one indented "NAME = value" line for each
     * other constant, each ending in a newline, including the last.
     */
    public static String getBuildInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("JAR_FILE:  ");
        stringBuffer.append(JAR_FILE);
        stringBuffer.append("\n");

        stringBuffer.append("  VIEW_LABEL           =");
        stringBuffer.append(" ");
        stringBuffer.append(VIEW_LABEL);    
        stringBuffer.append("\n");
        stringBuffer.append("  VIEW_TXN_NAME        =");
        stringBuffer.append(" ");                
        stringBuffer.append(VIEW_TXN_NAME);
        stringBuffer.append("\n");
                              
        stringBuffer.append("  BUILD_TIME           =");
        stringBuffer.append(" ");
        stringBuffer.append(BUILD_TIME);
        stringBuffer.append("\n");
        
        return stringBuffer.toString(); 
    }
    
    /**
     * A new mutable map is built on every call, so a caller may change it without affecting later
     * calls.
     */
    public static Map<String,String> getBuildInfoMap() {
        Map<String, String> buildInfo = new HashMap<String, String>();
        buildInfo.put("JAR_FILE", JAR_FILE);
        buildInfo.put("VIEW_LABEL", VIEW_LABEL);
        buildInfo.put("VIEW_TXN_NAME", VIEW_TXN_NAME);
        buildInfo.put("BUILD_TIME", BUILD_TIME);
        
        return buildInfo;
    }

    /**
     * Prints only the label, transaction name and build time; the jar name is left out.
     */
    public static void main(String[] args) {
        System.out.println("" + 
           "VIEW_LABEL:     " + VIEW_LABEL + "\n" +
           "VIEW_TXN_NAME:  " + VIEW_TXN_NAME + "\n" +
           "BUILD_TIME:     " + BUILD_TIME);
    }
    
}
