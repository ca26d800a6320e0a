/*
 * Implementation behind the IHSSCService singleton, with an explicit no-argument constructor, a
 * class logger and no operations.
 */
package kd.hr.hdm.business.infrastructure.client.hssc.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.infrastructure.client.hssc.IHSSCService;

public class IHSSCServiceImpl implements IHSSCService {

    private static final Log LOGGER = LogFactory.getLog(IHSSCServiceImpl.class);

    public IHSSCServiceImpl() {
    }


}
