/*
 * Checked exception that carries an optional message and cause through the four standard
 * constructors, so callers must declare or catch it.
 */
package de.meldalor.rcoid;

public class FileDemagedException extends Exception {

    private static final long serialVersionUID = -4418913119706455435L;

    public FileDemagedException() {
        super();
    }

    public FileDemagedException(String message) {
        super(message);
    }

    public FileDemagedException(Throwable cause) {
        super(cause);
    }

    public FileDemagedException(String message, Throwable cause) {
        super(message, cause);
    }

}
