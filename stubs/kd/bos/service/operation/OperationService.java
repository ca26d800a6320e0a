// Stand-in for the host platform's operation service interface: only its name is used, to address the dispatched service.
package kd.bos.service.operation;

public interface OperationService {
}
