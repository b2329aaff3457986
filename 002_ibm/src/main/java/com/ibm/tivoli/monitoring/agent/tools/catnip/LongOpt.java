package com.ibm.tivoli.monitoring.agent.tools.catnip;

/**
 * A long option (--name) for GetOpt, standing for the short option val.
 */
public class LongOpt {

    final String _name;

    /* 0 = no argument, 1 = required argument, 2 = optional argument (only as --name=value) */
    final int _hasArg;

    final char _val;

    public LongOpt(String name, int hasArg, char val) {
        _name = name;
        _hasArg = hasArg;
        _val = val;
    }
}
