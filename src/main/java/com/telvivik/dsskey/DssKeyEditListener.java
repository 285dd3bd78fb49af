/*
 * Callbacks for entering and leaving key edit mode.
 */
package com.telvivik.dsskey;

public interface DssKeyEditListener {
	void enterEdit();
	void cancelEdit();
}
