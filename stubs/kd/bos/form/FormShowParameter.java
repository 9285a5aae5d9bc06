/*
 * Stand-in for the platform's parameters a form was shown with.
 */
package kd.bos.form;

public class FormShowParameter {
    private String rootPageId;

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }
}
