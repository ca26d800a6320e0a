/*
 * Three-argument function returning a result, mirroring java.util.function.BiFunction.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

/**
 * 函数式接口
 **/
@FunctionalInterface
public interface HdmFunction<T, U, Z, R>  {

    R apply(T t, U u, Z z);

}
