/*
 * Contract document reference: a PDF string and a list of image strings.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class ContractObj {
	public String pdf;
	public ArrayList<String> images;
}
