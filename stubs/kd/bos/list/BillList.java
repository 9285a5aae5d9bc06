/*
 * Stand-in for the platform's bill list control.
 */
package kd.bos.list;

import kd.bos.form.control.AbstractGrid;

public class BillList extends AbstractGrid {
}
