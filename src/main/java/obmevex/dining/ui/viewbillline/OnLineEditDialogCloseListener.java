/*
 * Single-method callback implemented by the dialog's owner to receive the edited line.
 */
package obmevex.dining.ui.viewbillline;

import obmevex.dining.service.entity.DiningBillLine;

/**
 * Called after the dialog closes through OK, with the edited bill line.
 */
public interface OnLineEditDialogCloseListener {
	public void onDialogCloseSuccess(DiningBillLine line);
}
