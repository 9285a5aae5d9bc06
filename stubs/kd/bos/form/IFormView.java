/*
 * Stand-in for the platform's form view.
 */
package kd.bos.form;

import java.util.List;

import kd.bos.form.control.AbstractGrid;

public interface IFormView {

    void executeClientCommand(String name, Object... args);

    AbstractGrid getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void sendFormAction(IFormView view);

    List<Object> getActionResult();
}
