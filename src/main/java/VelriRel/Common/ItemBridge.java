package VelriRel.Common;

import android.view.View;

/**
 * Callbacks an item view uses to report selection and checked state, and to ask whether an item is
 * last.
 */
public interface ItemBridge {
	boolean IsLastItem(Item item);

	void selectView(View v);

	void selectView(View v, int nSequence);

	void setChecked(Item item, boolean state);
}
