/*
 * Turns the raw contacts text and its IndexPair offsets into ICloudContactEntry objects, each
 * holding a name and a list of ICloudPhone numbers. getContactEntryList walks the pairs in order
 * and passes each pair, with the one before it, to getName. getName reads the firstName= and
 * lastName= values, each ending at the next comma. getPhone then parses the phones= list between
 * the pair's contact id and etag offsets. The text is read by key searches and substrings, so
 * every offset must fall inside the string and mContactId must not exceed mEtag.
 */
package com.meizu.datamigration.icloud4j.result;

import java.util.ArrayList;
import java.util.List;

public class ICloudContactEntry {
    private String               name;
    private List<ICloudPhone>    mPhoneEntrys;

    public ICloudContactEntry() {
        name = "";
        mPhoneEntrys = new ArrayList <ICloudPhone>();
    }

    public ICloudContactEntry(String firstName, String lastName, List<ICloudPhone> phones) {
        // Joins the parts with no separator, so "Ann" and "Lee" give "AnnLee".
        name = firstName + lastName;
        mPhoneEntrys = phones;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }


    public void setmPhoneEntrys(List <ICloudPhone> entrys) {
        mPhoneEntrys = entrys;
    }

    public List<ICloudPhone> getmPhoneEntrys() {
        return mPhoneEntrys;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ICloudContactEntry name= "+name+" ");
        if(mPhoneEntrys != null && mPhoneEntrys.size() > 0) {
            for(ICloudPhone phone : mPhoneEntrys) {
                builder.append(phone);
            }
        }
        return builder.toString();
    }

    public static List<ICloudContactEntry> getContactEntryList(String contactstr, List<IndexPair> indexPairs) {
        System.out.println(" contactStr =" + contactstr);
        System.out.println(" indexPairs = " + (indexPairs==null?0:indexPairs.size()));
        List<ICloudContactEntry> contactEntries = new ArrayList <ICloudContactEntry>();
        // Null or empty text, or no pairs, yields an empty list.
        if (contactstr != null && !contactstr.isEmpty() && indexPairs!=null && indexPairs.size()>0) {
            IndexPair lstPair = null;
            for (IndexPair indexPair:indexPairs) {
                ICloudContactEntry entry = new ICloudContactEntry();
                String name = getName(contactstr,indexPair,lstPair);
                // Pairs whose name comes out empty are dropped entirely, even if their span holds
                // phones.
                if(!name.isEmpty()) {
                    entry.setName(name);
                    List <ICloudPhone> phones = getPhone(contactstr, indexPair);
                    // When no phones are found the entry keeps the empty list made by the default
                    // constructor.
                    if (phones != null&& phones.size() > 0){
                        entry.setmPhoneEntrys(phones);
                    }
                    System.out.println(entry);
                    contactEntries.add(entry);
                }
                // Updated for every pair, including dropped ones, so the next name search always
                // starts at this pair's etag.
                lstPair = indexPair;
            }
        }
        return contactEntries;
    }

    // Names are searched before the contact id, limited to the text after the previous entry's etag
    private static String getName(String contactstr, IndexPair indexpair, IndexPair lstpair) {
        if(contactstr ==null || contactstr.isEmpty() || indexpair==null) {
           return "";
        }
        String firstName = "";
        String lastName = "";
        // With no previous pair the whole text before the contact id is searched, so the nearest
        // preceding firstName= and lastName= are used.
        if(lstpair==null) {
            int indexfirstName = contactstr.lastIndexOf("firstName=", indexpair.mContactId);
            int indexLastName = contactstr.lastIndexOf("lastName=", indexpair.mContactId);
            if(indexfirstName>0) {
                // The value runs up to the next comma, so the text must have a comma after it or
                // substring throws.
                firstName = contactstr.substring(indexfirstName+"firstName=".length(),contactstr.indexOf(',',indexfirstName));
            }
            if(indexLastName>0) {
                lastName = contactstr.substring(indexLastName+"lastName=".length(),contactstr.indexOf(',',indexLastName));
            }
        } else {
            // Offsets inside this slice count from the previous etag; the fromIndex passed to
            // lastIndexOf lies past the slice end, which lastIndexOf treats as searching from the
            // end.
            String name = contactstr.substring(lstpair.mEtag, indexpair.mContactId);
            int indexfirstName = name.lastIndexOf("firstName=", indexpair.mContactId);
            int indexLastName = name.lastIndexOf("lastName=", indexpair.mContactId);
            if(indexfirstName>0) {
                firstName = name.substring(indexfirstName+"firstName=".length(),name.indexOf(',',indexfirstName));
            }
            if(indexLastName>0) {
                lastName = name.substring(indexLastName+"lastName=".length(),name.indexOf(',',indexLastName));
            }
        }
        // Empty when neither key was found, which makes the caller skip this pair.
        return  firstName+lastName;
    }


    public static List<ICloudPhone> getPhone(String contactStr, IndexPair pair) {
            List<ICloudPhone> entries = new ArrayList <ICloudPhone>();
            // Throws if the contact id lies after the etag or either offset is outside the text.
            String entryStr = contactStr.substring( pair.mContactId ,pair.mEtag );
            if(entryStr != null && !entryStr.isEmpty()) {
                int indexPhones = entryStr.indexOf(IndexPair.KEY_PHONE);
                // Without a phones key the empty list is returned.
                if (indexPhones > 0) {
                    // end of the phones list, including the closing bracket
                    int first = entryStr.indexOf("],", indexPhones) + 1;
                    // If "]," is missing, indexOf gives -1 and first becomes 0, so parsing is
                    // skipped.
                    if (first > 0){
                        int begin = indexPhones + IndexPair.KEY_PHONE.length();
                        int count = first - indexPhones - IndexPair.KEY_PHONE.length();
                        // Trace: "phones=[{field=123, label=MOBILE}]," yields
                        // "[{field=123,label=MOBILE}]" once spaces are removed, keeping the
                        // closing bracket because the end is first.
                        String phoneSubStr = entryStr.substring(begin, begin + count).replace(" ", "");
                        System.out.println("phoneSubStr="+phoneSubStr);
                        if(phoneSubStr != null && !phoneSubStr.isEmpty()) {
                            // Splitting on '}' gives "[{field=123,label=MOBILE" and "]"; only
                            // pieces containing field= become phones.
                            String[] itemStrs = phoneSubStr.split("\\}");
                            for (String item : itemStrs) {
                                if(item.contains(ICloudPhone.KEY_FIELD)) {
                                    ICloudPhone entry = new ICloudPhone();
                                    int indexField = item.indexOf(ICloudPhone.KEY_FIELD);
                                    int startIndex = indexField+ ICloudPhone.KEY_FIELD.length();
                                    int endIndex = 0;
                                    // With a label present the number ends at the next comma;
                                    // otherwise it runs to the end of the piece, since split
                                    // already removed every '}'.
                                    if (item.contains(ICloudPhone.KEY_LABEL)) {
                                        endIndex = item.indexOf(',',startIndex);
                                    } else {
                                        endIndex = item.indexOf('}',startIndex);
                                        if(endIndex<0) {
                                            endIndex = item.length();
                                        }
                                    }
                                    if(startIndex >0 && endIndex>startIndex) {
                                        entry.field= item.substring(startIndex, endIndex);
                                    }
                                    if (item.contains(ICloudPhone.KEY_LABEL)) {
                                        int indexLabel = item.indexOf(ICloudPhone.KEY_LABEL);
                                        int labelStart = indexLabel+ ICloudPhone.KEY_LABEL.length();
                                        // The label runs to the end of the piece, giving "MOBILE"
                                        // in the trace above.
                                        int labelEnd = item.length();
                                        if(labelStart >0 && labelEnd>labelStart) {
                                            entry.label= item.substring(labelStart, labelEnd);
                                        }
                                    }
                                    // Pieces whose number came out empty are discarded.
                                    if(entry.isNotNull())
                                        entries.add(entry);
                                }
                            }

                        }
                    }
                }
            }
        return  entries;
    }
}
