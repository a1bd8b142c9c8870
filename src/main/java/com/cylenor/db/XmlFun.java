/*
 * Reads and writes two small XML files with Android's pull parser and serializer: save and saveCom
 * each write one record under a root element, and getPersons and getCom parse them back. The
 * writers share start, text and end, which open a UTF-8 document, write one element per value and
 * close the output stream. The readers close their input too, so callers must not reuse either
 * stream afterwards.
 */
package com.cylenor.db;

import android.util.Xml;

import com.cylenor.data.CodeData;
import com.cylenor.data.SaveComData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The small XML files kept in the app's files folder: the login (bananatree.xml, read back by
 * getPersons) and the chosen community (com.xml, read back by getCom).
 * Login file: {@code <persons><person id="1"><code>..</code><pwd>..</pwd></person></persons>}.
 */
public class XmlFun {

    /**
     * Builds one CodeData per person element: its start tag creates the object with the id
     * attribute, code and pwd tags fill it, and the closing person tag adds it to the list. Code
     * or pwd tags outside a person are skipped, and with no person element the list is empty.
     */
    public static List<CodeData> getPersons(InputStream in) throws Exception {
        List<CodeData> persons = new ArrayList<CodeData>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        CodeData person = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("person")) {
                    person = new CodeData();
                    // A missing or non-numeric id attribute throws NumberFormatException here,
                    // which aborts the whole read.
                    person.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                } else if (person != null && tag.equals("code")) {
                    // nextText consumes both the element's text and its end tag, so the loop never
                    // sees the closing code or pwd tag.
                    person.setCode(parser.nextText());
                } else if (person != null && tag.equals("pwd")) {
                    person.setPwd(parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("person")) {
                persons.add(person);
                person = null;
            }
        }
        in.close();
        return persons;
    }

    /**
     * Writes the whole login file with exactly this one person, so getPersons reads back a list of
     * one.
     */
    public static void save(CodeData person, OutputStream out) throws Exception {
        XmlSerializer serializer = start(out, "persons");
        serializer.startTag(null, "person");
        serializer.attribute(null, "id", String.valueOf(person.getId()));
        text(serializer, "code", person.getCode());
        text(serializer, "pwd", person.getPwd());
        serializer.endTag(null, "person");
        end(serializer, out, "persons");
    }

    /** Reads back the community that saveCom wrote. */
    public static SaveComData getCom(InputStream in) throws Exception {
        // Takes the text of the last comId and comName elements anywhere in the document. The id
        // attribute is not read, so it stays 0, and a missing element leaves its field null.
        SaveComData com = new SaveComData();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("comId")) {
                com.setComId(parser.nextText());
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("comName")) {
                com.setComName(parser.nextText());
            }
        }
        in.close();
        return com;
    }

    /**
     * Same layout as save, under coms and com: the id as an attribute, and comId and comName as
     * child elements.
     */
    public static void saveCom(SaveComData com, OutputStream out) throws Exception {
        XmlSerializer serializer = start(out, "coms");
        serializer.startTag(null, "com");
        serializer.attribute(null, "id", String.valueOf(com.getId()));
        text(serializer, "comId", com.getComId());
        text(serializer, "comName", com.getComName());
        serializer.endTag(null, "com");
        end(serializer, out, "coms");
    }

    /**
     * Starts a standalone UTF-8 document and opens the root tag; end must later be called on the
     * returned serializer to close it.
     */
    private static XmlSerializer start(OutputStream out, String root) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, root);
        return serializer;
    }

    private static void text(XmlSerializer serializer, String tag, String value) throws Exception {
        serializer.startTag(null, tag);
        // Null is written as empty text, so it reads back as an empty string, not null.
        serializer.text(value == null ? "" : value);
        serializer.endTag(null, tag);
    }

    /**
     * Closes the root and finishes the document, then flushes before closing the stream so no
     * buffered output is lost.
     */
    private static void end(XmlSerializer serializer, OutputStream out, String root) throws Exception {
        serializer.endTag(null, root);
        serializer.endDocument();
        serializer.flush();
        out.close();
    }
}
