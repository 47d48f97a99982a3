/*
 * Holds one parsed phone: the number text found after field= and its label text found after
 * label=, both empty until set.
 */
package com.meizu.datamigration.icloud4j.result;

public class ICloudPhone {

    public  static final String KEY_FIELD  = "field=";
    public  static final String KEY_LABEL = "label=";

    public String field;
    public String label ;

    public ICloudPhone(){
        field ="";
        label = "";
    }

    public  boolean isNotNull(){
        return (field)!=null &&! field.isEmpty();
    }

    @Override
    public String toString() {
        return "[number="+field+",label="+label+"]";
    }
}
