package com.valranor.android.core.objects;

import java.util.ArrayList;

public class AssetBalanceObj extends PBBaseObj {

	/**
	 * Non-static inner class, so each entry belongs to an enclosing AssetBalanceObj.
	 */
	public class AssetData {

		public String asset_name; // Name of the asset
		public String asset_class; // Class of the asset
		public String asset_symbol; // Asset Symbol
		public String qty; // Quantity
		public String updated; // Updated datetime
	}


	public ArrayList<AssetData> data;
}
