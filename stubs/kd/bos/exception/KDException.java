/*
 * Stand-in for the platform's exception: an error code and its arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
