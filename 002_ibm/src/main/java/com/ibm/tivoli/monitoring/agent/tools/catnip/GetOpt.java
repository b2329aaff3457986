package com.ibm.tivoli.monitoring.agent.tools.catnip;

/**
 * Command line option parser in the manner of getopt/getopt_long. Short options come from the option string
 * ("x" no argument, "x:" required argument, "x::" optional argument attached to the option), long options
 * (--name, --name=value, --name value) from the LongOpt table. Parsing stops at the first operand or after "--".
 */
public class GetOpt {

    /* print a line on stderr for an unknown option or a missing argument */
    public boolean optErr = false;

    private String[] _args;
    private String _optString;
    private LongOpt[] _longOpts;

    /* index of the next word to scan; the first operand once the options end */
    private int _optIndex = 0;

    /* position of the next short option in the current word; 0 when a new word is due */
    private int _charIndex = 0;

    private String _optArg = null;

    public GetOpt(String[] args, String optString, LongOpt[] longOpts) {
        _args = args;
        _optString = optString;
        _longOpts = longOpts;
    }

    /**
     * @return the next option character, '?' for an unknown option or a missing argument, -1 once the options end.
     */
    public int getopt() {
        _optArg = null;
        if (_charIndex == 0) {
            if (_optIndex >= _args.length) {
                return -1;
            }
            String word = _args[_optIndex];
            if (word.equals("--")) {
                _optIndex++;
                return -1;
            }
            if (!word.startsWith("-") || word.length() == 1) {
                return -1;
            }
            if (word.startsWith("--")) {
                _optIndex++;
                return getLongOpt(word.substring(2));
            }
            _charIndex = 1;
        }

        String word = _args[_optIndex];
        char c = word.charAt(_charIndex++);
        String rest = word.substring(_charIndex);
        int pos = (c == ':') ? -1 : _optString.indexOf(c);
        if (rest.length() == 0 || (pos >= 0 && _optString.startsWith(":", pos + 1))) {
            // the word is used up: by its last option or by the argument attached to it
            _charIndex = 0;
            _optIndex++;
        }
        if (pos < 0) {
            return error("unknown option -" + c);
        }
        if (_optString.startsWith("::", pos + 1)) {
            _optArg = (rest.length() > 0) ? rest : null;
        } else if (_optString.startsWith(":", pos + 1)) {
            if (rest.length() > 0) {
                _optArg = rest;
            } else if (_optIndex < _args.length) {
                _optArg = _args[_optIndex++];
            } else {
                return error("option -" + c + " requires an argument");
            }
        }
        return c;
    }

    /**
     * @return the argument of the last option, or null if it has none.
     */
    public String optArgGet() {
        return _optArg;
    }

    /**
     * @return the index of the next word to scan: the first operand, or args.length when there is none.
     */
    public int optIndexGet() {
        return _optIndex;
    }

    private int getLongOpt(String option) {
        String name = option;
        String value = null;
        int equals = option.indexOf('=');
        if (equals >= 0) {
            name = option.substring(0, equals);
            value = option.substring(equals + 1);
        }
        for (int i = 0; i < _longOpts.length; i++) {
            if (_longOpts[i]._name.equals(name)) {
                if (_longOpts[i]._hasArg == 1 && value == null) {
                    if (_optIndex < _args.length) {
                        value = _args[_optIndex++];
                    } else {
                        return error("option --" + name + " requires an argument");
                    }
                }
                _optArg = (_longOpts[i]._hasArg == 0) ? null : value;
                return _longOpts[i]._val;
            }
        }
        return error("unknown option --" + name);
    }

    private int error(String message) {
        if (optErr) {
            System.err.println("Error: " + message);
        }
        return '?';
    }
}
