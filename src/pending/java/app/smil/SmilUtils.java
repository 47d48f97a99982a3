/*
 * Builds, parses and repairs the SMIL layout part of an MMS message body so that its slides match
 * the body's real media parts. correctPduSmil2 finds the application/smil part and parses it with
 * SmilSaxHandler into a SmilBody of SmilPar slides holding SmilElement entries. If the part is
 * empty, the parse fails, or any element's src cannot be matched to a part, it builds a new body
 * from the parts' content types and writes it back through the content resolver. getUpdateInfo
 * takes the same parse-or-build path and summarizes the first slide. Src lookup chains content-id,
 * content-location, name, filename and base-name matches, then retries looser variants.
 */
package app.smil;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.datamigration.backup.model.mms.AlbumDao;
import com.meizu.datamigration.backup.model.mms.MmsContent;
import com.meizu.datamigration.backup.model.mms.MmsContentType;
import com.meizu.datamigration.backup.model.mms.MmsMessageBody;
import com.meizu.datamigration.backup.model.mms.MmsPersister;
import com.meizu.datamigration.backup.utils.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SmilUtils {

    /**
     * Tag names that parseMediaElement accepts as media elements; it compares against each entry
     * in turn, so the repeated "ref" changes nothing.
     */
    public static final String[] mediaTypes = new String[]{
            "text", "img", "video", "audio", "ref", "ref", "talk", "file"
    };

    /**
     * Attribute names that parseMediaElement reads by fixed index: 0 for src, 1 for region, 2 for
     * alt.
     */
    public static final String[] attrNames = new String[]{
            "src",
            "region",
            "alt" // intend to describe map or location
    };

    // A part of a kind already present in the current par starts a new par.
    public static int appendElement(SmilBody smilBody, AlbumDao part,
                                    int partTypeBits, int multipleBit, String tag) {
        // partTypeBits is a mask of the kinds already in the current par, and the updated mask is
        // returned for the next call. For example, parts text(1), img(16), text(1) give masks 1,
        // then 17, and then 1 again after the second text opens a new par.
        SmilElement element = new SmilElement();
        element.setPart(part);
        element.setName(tag);
        // Special characters are deleted here rather than escaped, because SmilPar.toXml writes
        // src into the attribute as it is.
        element.setSrc(removeSpecialChars(part.getSrc()));
        if ((partTypeBits & multipleBit) == 0) {
            SmilPar smilPar = smilBody.getLastPar();
            if (smilPar != null) {
                smilPar.addElement(element);
            }
            partTypeBits |= multipleBit;
        } else {
            SmilPar smilPar = new SmilPar();
            smilPar.addElement(element);
            smilBody.addPar(smilPar);
            // The new par holds only this element, so the mask restarts with just this kind's bit.
            partTypeBits = multipleBit;
        }

        return partTypeBits;
    }


    /**
     * Returns false when there is no SMIL part or the stored SMIL already matches the parts.
     * Returns true once a rewrite is chosen, whether or not the body splice below finds its tags.
     */
    public static boolean correctPduSmil2(MmsMessageBody pduBody, Context context) {
        AlbumDao smilPart = findSmilPart(pduBody);
        if (smilPart == null) {
            Log.v("SmilSimpleParse", "correctPduSmil(): the smil part is null...");
            return false;
        }
        // With no stored SMIL, a whole document is written, using the default head from
        // SmilDocument.
        if (smilPart.getData() == null ||
                smilPart.getData().length == 0) {
            Log.v("SmilSimpleParse", "correctPduSmil(): the smil part data is null, "
                    + "make new smil file...");
            SmilBody smilbody = createFromPduBody(pduBody);
            SmilDocument smilDocument = new SmilDocument(null, smilbody);
            byte[] smilData = smilDocument.toXml().getBytes();
            saveSmilToPart(smilPart, smilData, context);
            return true;
        }
        // A parse failure returns null, which is handled the same way as a body that needs
        // rebuilding.
        SmilBody smilbody = parseSmil(smilPart.getData());
        if (smilbody != null && !needsRebuild(pduBody, smilbody)) {
            return false;
        }
        Log.v("SmilSimpleParse", "correctPduSmil(): the old smil is wrong, "
                + "so we'll make new smil file...");
        byte[] pduData = smilPart.getData();
        MmsContent mmsContent = new MmsContent(pduData);
        // Only the body is replaced, so the stored head and anything outside the body are kept.
        StringBuilder smilString = new StringBuilder(mmsContent.getText());
        SmilBody newSmilBody = createFromPduBody(pduBody);
        int start = smilString.indexOf("<body>");
        int end = smilString.lastIndexOf("</body>");
        // Requiring start > 0 means some text, normally the head, must come before "<body>". If
        // either tag is missing, nothing is saved.
        if (end > start && start > 0) {
            // The end index is moved past the closing tag so it is replaced as well. For example,
            // "<body>" at 40 and "</body>" at 200 replace the characters from 40 to 207.
            smilString.replace(start, end + "</body>".length(),
                    newSmilBody.toXml());
            saveSmilToPart(smilPart, smilString.toString().getBytes(), context);
        }

        return true;
    }

    /**
     * Returns null for a body with no parts. Otherwise it starts with one empty par so that the
     * first part of each kind goes into it. Each kind has its own bit (1, 16, 256, 4096, 65536,
     * 1048576), so different kinds share a par, and a repeated kind opens the next par.
     */
    public static SmilBody createFromPduBody(MmsMessageBody pduBody) {
        int partsNum = pduBody.getPartsNum();
        if (partsNum == 0) {
            Log.v("SmilSimpleParse", "createByPduBody(): make new siml, but partsNum is "
                    + partsNum);
            return null;
        }
        SmilBody smilBody = new SmilBody();
        SmilPar smilPar = new SmilPar();
        smilBody.addPar(smilPar);
        int partTypeBits = 0;

        for (int i = 0; i < partsNum; i++) {
            AlbumDao part = pduBody.getPart(i);
            String contentType = getNormalizedContentType(part);
            // All three text types share bit 1, so a text/plain part followed by a text/html part
            // go to separate pars.
            if ("text/plain".equals(contentType)
                    || "application/vnd.wap.xhtml+xml".equalsIgnoreCase(contentType)
                    || "text/html".equals(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 1, "text");
            } else if (MmsContentType.isImageType(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 16, "img");
            } else if (MmsContentType.isVideoType(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 256, "video");
            } else if (MmsContentType.isAudioType(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 4096, "audio");
            } else if (MmsContentType.isRefType(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 65536, "ref");
            } else if (MmsContentType.isTalkType(contentType)) {
                partTypeBits = appendElement(smilBody, part,
                        partTypeBits, 1048576, "talk");
            } else {
                // Parts that match none of these kinds get no element.
                Log.w("SmilSimpleParse", "createByPduBody(): unsupport media type");
            }
        }
        return smilBody;
    }

    /**
     * Characters are removed, not encoded. For example, "a&b.jpg" becomes "ab.jpg", so later
     * matching relies on the part stored in the element rather than on this src.
     */
    public static String removeSpecialChars(String inString) {
        return inString.replaceAll("&", "")
                .replaceAll("<", "").replaceAll(">", "")
                .replaceAll("\"", "").replaceAll("'", "");
    }

    /**
     * XML entities still in src are decoded first. A "cid:" src is wrapped in angle brackets, so
     * "cid:abc" looks up content id "<abc>". Any other src tries location, name, filename and then
     * the base name. If every attempt fails, or src is null, findPartFallback retries with looser
     * forms.
     */
    public static AlbumDao findPartBySrc(MmsMessageBody pduBody, String src) {
        AlbumDao part = null;
        if (src != null) {
            src = unescapeXml(src);
            if (src.startsWith("cid:")) {
                String cid = src.substring("cid:".length());
                if ((cid.length() > 0) && (cid.charAt(0) != '<')) {
                    cid = "<" + cid + ">";
                }
                part = pduBody.getPartByContentId(cid);
            } else {
                part = pduBody.getPartByContentLocation(src);
                if (part == null) {
                    part = pduBody.getPartByName(src);
                    if (part == null) {
                        part = pduBody.getPartByFileName(src);
                        if (part == null) {
                            part = findPartByBaseName(pduBody, src);
                        }
                    }
                }
            }
        }
        if (part != null) {
            return part;
        }
        return findPartFallback(pduBody, src);
    }

    /**
     * Elements built by createFromPduBody already carry their part. Elements from parsed SMIL do
     * not, so they are resolved by src.
     */
    public static AlbumDao getPartForElement(SmilElement element, MmsMessageBody pduBody,
                                             String src) {
        AlbumDao part = element.getPart();
        if (part == null) {
            part = findPartBySrc(pduBody, src);
        }
        return part;
    }

    /**
     * Strips the last extension and retries the three lookups, so "photo.jpg" is looked up as
     * "photo". A src with no dot, or only a leading dot such as ".jpg", returns null.
     */
    public static AlbumDao findPartByBaseName(MmsMessageBody pduBody, String src) {
        int index = src.lastIndexOf(".");
        if (index < 1) {
            return null;
        } else {
            String baseName = src.substring(0, index);
            AlbumDao part = pduBody.getPartByContentLocation(baseName);
            if (part == null) {
                part = pduBody.getPartByName(baseName);
                if (part == null) {
                    part = pduBody.getPartByFileName(baseName);
                }
            }
            return part;
        }
    }


    /**
     * The cid branch only retries when the id contains a dot. For "cid:img.jpg" it tries
     * "<img.jpg>", then "img.jpg", then "img", then "<img>". The other branch strips surrounding
     * brackets, tries location, name and filename, and then the same three lookups on the base
     * name.
     */
    public static AlbumDao findPartFallback(MmsMessageBody pduBody, String src) {
        AlbumDao part = null;
        if (src != null) {
            src = unescapeXml(src);
            if (src.startsWith("cid:")) {
                src = src.substring("cid:".length());
                if ((src.length() > 0) && (src.charAt(0) != '<')) {
                    src = "<" + src + ">";
                }
                if ((part = pduBody.getPartByContentId(src)) == null && src.lastIndexOf(".") > 0) {
                    // Retry without the angle brackets, then without the extension
                    String fixedSrc;
                    // fixedSrc is reassigned inside each test, so the last lookup uses the value
                    // with the extension removed, wrapped again in brackets.
                    if (((part = pduBody.getPartByContentId(fixedSrc = src.substring("<".length(), src.length() - 1))) == null) && ((part = pduBody.getPartByContentId(fixedSrc = fixedSrc.substring(0, fixedSrc.lastIndexOf(".")))) == null)) {
                        part = pduBody.getPartByContentId("<" + fixedSrc + ">");
                    }
                }
            } else {
                // The first and last characters are dropped, so "<a.jpg>" becomes "a.jpg".
                if (src.length() > 0 && src.charAt(0) == '<') {
                    src = src.substring(1, src.length() - 1);
                }
                if ((part = pduBody.getPartByContentLocation(src)) == null && (part = pduBody.getPartByName(src)) == null) {
                    part = pduBody.getPartByFileName(src);
                }
                if (part == null) {
                    if (src.lastIndexOf(".") > 0) {
                        String baseName = src.substring(0, src.lastIndexOf("."));
                        if ((part = pduBody.getPartByContentLocation(baseName)) == null
                                && (part = pduBody.getPartByName(baseName)) == null) {
                            part = pduBody.getPartByFileName(baseName);
                        }
                    }
                }
            }
        }
        return part;
    }

    public static String unescapeXml(String str) {
        // &amp; is decoded last so that "&amp;lt;" becomes the literal "&lt;" rather than "<";
        // decoding it first would unescape twice.
        return str.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'")
                .replaceAll("&amp;", "&");
    }


    /**
     * Matches the content-type bytes exactly, so a type with parameters or different case is not
     * found. The first matching part is returned.
     */
    public static AlbumDao findSmilPart(MmsMessageBody pduBody) {
        int partsNum = pduBody.getPartsNum();
        for (int i = 0; i < partsNum; i++) {
            AlbumDao part = pduBody.getPart(i);
            if (Arrays.equals(part.getContentType(), "application/smil".getBytes())) {
                return part;
            }
        }
        return null;
    }

    /**
     * A missing content type gives "". Three corrections are applied. "image/jpg" becomes
     * "image/jpeg". "application/oct-stream" with a name containing "vcf" becomes a vCard.
     * "image/tiff" whose filename ends in ".vcf" (for example "card.vcf", whose last four
     * characters are ".vcf") also becomes "text/x-vcard".
     */
    public static String getNormalizedContentType(AlbumDao part) {
        byte[] contentTypeByte = part.getContentType();
        if (contentTypeByte == null) {
            return "";
        }
        String contentType = MmsPersister.bytesToString(contentTypeByte);
        if ("image/jpg".equals(contentType)) {
            contentType = "image/jpeg";
        } else if ("application/oct-stream".equals(contentType)
                && part.getName() != null) {
            String nameContentType = new String(part.getName());
            if (nameContentType.contains("vcf")) {
                contentType = "text/x-vcard";
            }
        } else if ("image/tiff".equals(contentType) && part.getFilename() != null) {
            String fileName = new String(part.getFilename());
            int length = fileName.length();
            if (length > 4 && fileName.substring(length - 4, length).contains(".vcf")) {
                contentType = "text/x-vcard";
            }
        }
        return contentType;
    }


    /**
     * Returns three strings. Entry 0 is the last path segment of the first slide's text part data
     * URI. Entry 1 is "segment;src" for the chosen media part. Entry 2 is
     * "count;text#type;kind#type". For example, one slide with a text/plain part and an image/jpeg
     * part named img.jpg might give "12", "13;img.jpg" and "1;text#text/plain;img#image/jpeg".
     */
    public static String[] getUpdateInfo(MmsMessageBody pduBody) {
        SmilBody smilBody;
        AlbumDao firstPart;
        String[] updateData = {"", "", ""};

        AlbumDao smilPart = findSmilPart(pduBody);
        if (smilPart == null || smilPart.getData() == null ||
                smilPart.getData().length == 0) {
            Log.v("SmilSimpleParse", "getUpdatesFromPduBody(): " +
                    "make new smil file...");
            smilBody = createFromPduBody(pduBody);
        } else {
            smilBody = parseSmil(smilPart.getData());
        }
        // A SMIL that cannot be parsed or built gives three empty strings.
        if (smilBody == null) {
            return updateData;
        }
        String[] partData = {"", "", ""};
        int slidesNum;
        partData[0] = "" + smilBody.getParCount();
        slidesNum = smilBody.getParCount();
        partData[1] = "";
        partData[2] = "";
        // Entry 2 is filled early, so a body with no slides returns "0;;" in it.
        updateData[2] = TextUtils.join(";", partData);
        if (slidesNum == 0) {
            return updateData;
        }
        SmilPar smilPar = smilBody.getPar(0);
        int smilMediasNum = smilPar.getElementCount();
        // Lower value wins: img, video, audio, ref, talk, file, others
        int priority = Integer.MAX_VALUE;
        int singleParMediacount = 0;
        for (int i = 0; i < smilMediasNum; i++) {
            SmilElement smilElement = smilPar.getElement(i);
            String tagName = smilElement.getName();
            String srcName = smilElement.getSrc();
            // Each text element that resolves overwrites the earlier one, so the last resolvable
            // text element on the first slide wins.
            if (tagName.equals("text")) {
                firstPart = getPartForElement(smilElement, pduBody, srcName);
                if (firstPart == null) {
                    continue;
                }
                partData[1] = "text" + "#" + getNormalizedContentType(firstPart);
                updateData[0] = firstPart.getDataUri()
                        .getLastPathSegment();
            } else if (priority > 1) {
                switch (tagName) {
                    case "img": {
                        firstPart = getPartForElement(smilElement, pduBody,
                                srcName);
                        if (firstPart == null) {
                            // continue skips to the next element, so an unresolved element is not
                            // counted in singleParMediacount.
                            continue;
                        }
                        // An image whose alt is a recognized map URL is reported with the kind
                        // "location" instead of "img".
                        if (!smilElement.isLocation()) {
                            partData[2] = "img" + "#"
                                    + getNormalizedContentType(firstPart);
                        } else {
                            partData[2] = "location#" + getNormalizedContentType(firstPart);
                        }
                        updateData[1] = firstPart.getDataUri().getLastPathSegment()
                                + ";" + srcName;
                        priority = 1;
                        break;
                    }
                    case "video": {
                        if (priority > 2) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = "video" + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 2;
                        }
                        break;
                    }
                    case "audio": {
                        if (priority > 3) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = "audio" + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 3;
                        }
                        break;
                    }
                    case "ref": {
                        if (priority > 5) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = "ref" + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 5;
                        }
                        break;
                    }
                    case "talk": {
                        if (priority > 6) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = "talk" + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 6;
                        }
                        break;
                    }
                    case "file": {
                        if (priority > 7) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = "file" + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 7;
                        }
                        break;
                    }
                    default: {
                        if (priority > 8) {
                            firstPart = getPartForElement(smilElement, pduBody,
                                    srcName);
                            if (firstPart == null) {
                                continue;
                            }
                            partData[2] = tagName + "#"
                                    + getNormalizedContentType(firstPart);
                            updateData[1] = firstPart.getDataUri()
                                    .getLastPathSegment()
                                    + ";" + srcName;
                            priority = 8;
                        }
                        break;
                    }
                }
            }
            // Every non-text element of a single-slide message that was not skipped is counted,
            // including ones that lost on priority.
            if ((slidesNum == 1) && (!(tagName.equals("text")))) {
                singleParMediacount += 1;
            }
        }
        // A single slide holding more than one media element is reported with a slide count of "2"
        // instead of "1".
        if ((slidesNum == 1) && (singleParMediacount > 1)) {
            partData[0] = "2";
            Log.d("SmilSimpleParse", "getUpdatesFromPduBody(), single slideshow has more media"
                    + ", slidesNum is "
                    + slidesNum + ", singleParMediacount is " + singleParMediacount);
        }
        updateData[2] = TextUtils.join(";", partData);
        return updateData;
    }


    /**
     * Matches alt by prefix against three map-service URLs. A null or empty alt gives false.
     */
    public static final boolean isMapUrl(String alt) {
        return (!TextUtils.isEmpty(alt)) && (
                alt.startsWith("https://j.map.baidu.com")
                        || alt.startsWith("https://maps.google.com/maps?")
                        || alt.startsWith("https://mo.amap.com/?"));
    }

    /**
     * A rebuild is needed when any par is empty or any element's src resolves to no part. A parsed
     * element with no src attribute has a null src, which resolves to nothing and so also forces a
     * rebuild.
     */
    public static boolean needsRebuild(MmsMessageBody pduBody, SmilBody smilBody) {
        for (int i = 0; i < smilBody.getParCount(); i++) {
            SmilPar smilPar = smilBody.getPar(i);
            if (smilPar.isEmpty()) {
                return true;
            }
            for (int j = 0; j < smilPar.getElementCount(); j++) {
                String src = smilPar.getElement(j).getSrc();
                AlbumDao part = findPartBySrc(pduBody, src);
                if (part == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for empty input and for any parse error. Bytes after the last "</smil>" are cut
     * off before parsing; 7 is the length of "</smil>", so a body ending in "</smil>" plus padding
     * keeps exactly the closing tag.
     */
    public static SmilBody parseSmil(byte[] smilByteString) {
        SmilBody smilBody = null;
        if (smilByteString == null
                || smilByteString.length == 0) {
            return null;
        }
        String smilByteStringTemp = new String(smilByteString);
        Log.d("SmilSimpleParse", "parserBySax -> smilByteStringTemp : " + smilByteStringTemp);
        int index;
        if (!smilByteStringTemp.endsWith("</smil>")) {
            index = smilByteStringTemp.lastIndexOf("</smil>");
            Log.d("SmilSimpleParse", "parserBySax -> index : " + index);
            smilByteStringTemp = smilByteStringTemp.substring(0, index + 7);
            Log.d("SmilSimpleParse", "parserBySax -> finalStr:" + smilByteStringTemp);
        }

        InputStream ins = null;

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities and DTDs are never loaded
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // The handler collects the body while parsing. Any exception from the factory, reader
            // or parse makes the result null.
            SmilSaxHandler myExampleHandler = new SmilSaxHandler();
            xr.setContentHandler(myExampleHandler);

            ins = new ByteArrayInputStream(smilByteStringTemp.getBytes());
            xr.parse(new InputSource(ins));
            // This is the body created at the start of the document, or at the last "<body>" tag
            // if there was one.
            smilBody = myExampleHandler.getSmilBody();
        } catch (Exception e) {
            Log.d("SmilSimpleParse", "parserBySax()-----：" + e.getMessage());
            smilBody = null;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                Logger2.error("parserBySax -> " + e);
            }
        }

        return smilBody;
    }


    /**
     * Writes the text from MmsContent into the "text" column at the part's data URI. The in-memory
     * data of the part is updated only when at least one row changed, and the return value reports
     * whether any row changed.
     */
    public static boolean saveSmilToPart(AlbumDao part, byte[] smil, Context context) {
        ContentValues values = new ContentValues();
        MmsContent partData = new MmsContent(smil);
        if (smil != null) {
            String text = partData.getText();
            values.put("text", text);
        }
        int rows = context.getContentResolver().update(part.getDataUri(), values, null, null);
        if (rows > 0) {
            part.setData(partData.getData());
        }
        return rows > 0;
    }

    /**
     * One slide of elements shown together. toXml writes each element as a self-closing tag and
     * leaves out empty src or region, so a text element with neither becomes "<text />". alt is
     * never written.
     */
    public static final class SmilPar {
        public List<SmilElement> elements = null;

        public SmilPar() {
            elements = new ArrayList<>();
        }

        public void addElement(SmilElement element) {
            elements.add(element);
        }

        public boolean isEmpty() {
            return (elements == null || elements.size() == 0);
        }

        /**
         * An out-of-range index returns null instead of throwing.
         */
        public SmilElement getElement(int index) {
            if ((elements.size() > index) && (index > -1)) {
                return elements.get(index);
            }
            return null;
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < elements.size(); i++) {
                SmilElement e = getElement(i);
                sb.append('<');
                sb.append(e.getName());
                sb.append(' ');
                if (!TextUtils.isEmpty(e.getSrc())) {
                    sb.append("src");
                    sb.append("=\"");
                    sb.append(getElement(i).getSrc());
                    sb.append("\" ");
                }
                if (!TextUtils.isEmpty(e.getRegion())) {
                    sb.append("region");
                    sb.append("=\"");
                    sb.append(getElement(i).getRegion());
                    sb.append("\" ");
                }
                sb.append("/>");
            }
            return sb.toString();
        }

        public int getElementCount() {
            return elements.size();
        }
    }


    /**
     * Fields start as empty strings, but the parser stores whatever the attributes return, which
     * is null when an attribute is missing. part is set only for elements built from message
     * parts.
     */
    public static final class SmilElement {
        public String name = "";
        public String src = "";
        public String region = "";
        public String alt = "";
        public AlbumDao part = null;

        public AlbumDao getPart() {
            return part;
        }

        public String getRegion() {
            return region;
        }

        public String getSrc() {
            return src;
        }

        public String getName() {
            return name;
        }

        /**
         * True when alt is a map URL, which getUpdateInfo reports as "location".
         */
        public boolean isLocation() {
            return isMapUrl(alt);
        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public void setPart(AlbumDao part) {

            this.part = part;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * toXml gives every par a fixed duration of 5000ms.
     */
    public static final class SmilBody {
        public List<SmilPar> pars = null;

        public SmilBody() {
            pars = new ArrayList<>();
        }

        public void addPar(SmilPar par) {
            pars.add(par);
        }

        public SmilPar getPar(int index) {
            if ((pars.size() > index) && (index > -1)) {
                return pars.get(index);
            }
            return null;
        }

        /**
         * Returns null for an empty body, because getPar(-1) falls outside the range check.
         */
        public SmilPar getLastPar() {
            return getPar(pars.size() - 1);
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder();
            sb.append("<body>");
            for (int i = 0; i < pars.size(); i++) {
                sb.append("<par dur=\"5000ms\">");
                sb.append(getPar(i).toXml());
                sb.append("</par>");
            }
            sb.append("</body>");
            return sb.toString();
        }

        public int getParCount() {
            return pars.size();
        }
    }

    /**
     * A null head is replaced by an empty SmilHead, which writes the default layout. A null body
     * makes toXml return "".
     */
    public static final class SmilDocument {
        public SmilBody body = null;
        public SmilHead head = null;

        public SmilDocument(SmilHead head, SmilBody body) {
            if (head == null) {
                this.head = new SmilHead(null);
            } else {
                this.head = head;
            }
            this.body = body;
        }

        public String toXml() {
            if ((body == null) || (head == null)) {
                return "";
            }
            return "<smil>" + head.toXml() + body.toXml() + "</smil>";
        }
    }

    public static final class SmilHead {
        public String xml;

        public SmilHead(String xml) {
            this.xml = xml;
        }

        /**
         * Default head with a single 320x480 root layout.
         */
        public final void resetLayout() {
            xml = "<head><layout><root-layout width=\"320px\" height=\"480px\" /></layout></head>";
        }

        public String toXml() {
            // An empty head takes the default layout and keeps it, so later calls return the same
            // text.
            if (TextUtils.isEmpty(xml)) {
                resetLayout();
            }
            return xml;
        }
    }

    /**
     * Tracks whether parsing is inside body and par, adding a par for each "<par>" and an element
     * for each known media tag inside a par. Tags outside a par are ignored. "body" and "par" are
     * matched case-sensitively, while media tags are lower-cased first.
     */
    public static final class SmilSaxHandler extends DefaultHandler {
        public SmilBody m_smil = null;
        public boolean m_bInBody = false;
        public boolean m_bInPar = false;

        @Override
        public void startDocument() throws SAXException {
            m_smil = new SmilBody();
        }

        @Override
        public void endDocument() throws SAXException {

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (qName.equals("body")) {
                m_bInBody = true;
                // Each "<body>" discards anything collected before it, so only the last body in
                // the document is returned.
                m_smil = new SmilBody();

            } else if (m_bInBody) {
                if (qName.equals("par")) {
                    m_bInPar = true;
                    SmilPar smilPar = new SmilPar();
                    m_smil.addPar(smilPar);
                } else if (m_bInPar) {

                    String formatedName = qName.toLowerCase();
                    parseMediaElement(formatedName, attributes);

                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equals("body")) {
                m_bInBody = false;
            } else if (qName.equals("par")) {
                m_bInPar = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

        }

        /**
         * Adds an element to the most recent par when tagName is one of mediaTypes. Unlisted tags
         * are dropped, and the method returns false for them.
         */
        public final boolean parseMediaElement(String tagName, Attributes attrs) {
            for (String name : SmilUtils.mediaTypes) {
                if (TextUtils.equals(tagName, name)) {
                    SmilPar smilPar = m_smil.getLastPar();
                    SmilElement e = new SmilElement();
                    e.setName(tagName);
                    e.setSrc(attrs.getValue(SmilUtils.attrNames[0]));
                    e.setRegion(attrs.getValue(SmilUtils.attrNames[1]));
                    e.setAlt(attrs.getValue(SmilUtils.attrNames[2]));
                    smilPar.addElement(e);
                    return true;
                }
            }
            return false;
        }

        public SmilBody getSmilBody() {
            return m_smil;
        }
    }
}
