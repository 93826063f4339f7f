/*
 * Models a contact list response built on PBBaseObj, where each Contact is a name paired with its
 * contact value.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class PBContactObj extends PBBaseObj {
    public Data data;

    public class Data {
        public ArrayList<Contact> contact_list;
    }

    public class Contact {

        public String name;
        public String contact;
    }
}
