/*
 * Checked exception in this package, built with or without a message.
 */
package MPEG1;

class StreamFormatException extends Exception {
    StreamFormatException() {}
    StreamFormatException(String s) { super(s); }
}
