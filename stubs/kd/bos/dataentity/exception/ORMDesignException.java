// Stand-in for the host platform's ORMDesignException: the unchecked error for a property path the entity lacks.
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {

    public ORMDesignException(String message) {
        super(message);
    }
}
