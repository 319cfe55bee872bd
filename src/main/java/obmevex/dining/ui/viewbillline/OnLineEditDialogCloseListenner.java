package obmevex.dining.ui.viewbillline;

import obmevex.dining.service.entity.DiningBillLine;

/**
 * Called after the dialog closes through OK, with the edited bill line.
 */
public interface OnLineEditDialogCloseListenner {
	public void onDialogCloseSeccess(DiningBillLine line);
}
