/*
 * Groups document links by category into six lists. createADoc builds a sample with one
 * placeholder entry per category. Each placeholder url, such as "url1", has no dot or query, so
 * DocumentDataObj.getLinkDocument returns it unchanged and isDocument is false for all six.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentObj implements Serializable {
    public ArrayList<DocumentDataObj> registration_form_list;
    public ArrayList<DocumentDataObj> legal_appointment;
    public ArrayList<DocumentDataObj> declaration_form_list;
    public ArrayList<DocumentDataObj> ownership;
    public ArrayList<DocumentDataObj> others;
    public ArrayList<DocumentDataObj> licenses;

    /**
     * Builds each list separately and assigns all six fields, so no category is left null. The
     * order of the assignments at the end does not matter.
     */
    public static DocumentObj createADoc() {
        DocumentObj documentObj = new DocumentObj();
        ArrayList<DocumentDataObj> registration_form_list = new ArrayList<>();
        DocumentDataObj dataObj = new DocumentDataObj();
        dataObj.title = "title1";
        dataObj.url = "url1";
        registration_form_list.add(dataObj);

        ArrayList<DocumentDataObj> legal_appointment_list = new ArrayList<>();
        DocumentDataObj dataObj2 = new DocumentDataObj();
        dataObj2.title = "title2";
        dataObj2.url = "url2";
        legal_appointment_list.add(dataObj2);

        ArrayList<DocumentDataObj> declaration_form_list = new ArrayList<>();
        DocumentDataObj dataObj3 = new DocumentDataObj();
        dataObj3.title = "title3";
        dataObj3.url = "url3";
        declaration_form_list.add(dataObj3);

        ArrayList<DocumentDataObj> ownership_list = new ArrayList<>();
        DocumentDataObj dataObj4 = new DocumentDataObj();
        dataObj4.title = "title4";
        dataObj4.url = "url4";
        ownership_list.add(dataObj4);

        ArrayList<DocumentDataObj> others_list = new ArrayList<>();
        DocumentDataObj dataObj5 = new DocumentDataObj();
        dataObj5.title = "title5";
        dataObj5.url = "url5";
        others_list.add(dataObj5);


        ArrayList<DocumentDataObj> licenses_list = new ArrayList<>();
        DocumentDataObj dataObj6 = new DocumentDataObj();
        dataObj6.title = "title6";
        dataObj6.url = "url6";
        licenses_list.add(dataObj6);

        documentObj.declaration_form_list = declaration_form_list;
        documentObj.legal_appointment = legal_appointment_list;
        documentObj.licenses = licenses_list;
        documentObj.others = others_list;
        documentObj.ownership = ownership_list;
        documentObj.registration_form_list = registration_form_list;
        return documentObj;
    }
}
