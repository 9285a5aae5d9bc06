/*
 * Stand-in for the data warehouse app's service, which is not here: an empty class, so that the
 * name ServiceFactory holds resolves. It grants no licence.
 */
package kd.bos.mservice.qing.dw.upgrade;

public class QingDWGrayFeatureLicenseService {
}
