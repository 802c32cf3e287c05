/*
 * Checked exception with the usual message and cause constructors; it must be declared or caught
 * wherever it is thrown.
 */
package de.meldalor.rcoid;

public class FileToNewException extends Exception {

    private static final long serialVersionUID = -5952387075524548559L;

    public FileToNewException() {
        super();
    }

    public FileToNewException(String message) {
        super(message);
    }

    public FileToNewException(Throwable cause) {
        super(cause);
    }

    public FileToNewException(String message, Throwable cause) {
        super(message, cause);
    }

}
