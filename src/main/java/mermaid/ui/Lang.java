/*
 * Holds the current language's string table and font as static state, while Lang instances act as
 * handles that resolve a key to text when toString is called. Init must run before load. Load
 * clears the table, reads the font name and the key-text pairs from lang/<code>.lang, and replaces
 * the shared font.
 */
package mermaid.ui;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class Lang
{   
    private static Font                 font;
    private static String               language = "EN";
    private static HashMap<String, String> strings;

    private String                      key;
    private String                      string_language = Lang.language;

    public static void init() { strings = new HashMap<String, String>(); }
    public static String getLanguage() { return language; }
    protected static Font getFont() { return font; }
    
    public static void load(GL11 gl, String s, boolean permanent)
    {
        strings.clear();
        Lang.language = s;
        final String res = "lang/" + s + ".lang";
        MermaidStream stream = MermaidFilesystem.getStream(res, false);
        String font_file = stream.readString();
        font = new Font(font_file, gl, permanent);
        short len = stream.readShort();
        String key;
        String txt;
        for(int i = 0; i < len; ++i)
        {
            key = stream.readString();  
            txt = stream.readUnicodeString();
            strings.put(key, txt);
        }    
        // Maps CURRENT_LANGUAGE to the text stored under the language code itself, or to null if
        // that key is absent.
        strings.put("CURRENT_LANGUAGE", strings.get(Lang.language));
        stream.close();
    }
    
    public static String getString(String s) 
    {
        String txt = strings.get(s);
        // Missing keys yield an empty string rather than null, so a Label built from them has no
        // glyphs.
        if (txt == null) { return ""; }
        return txt;
    }
    
    public static Lang s(String key)
    {
        return new Lang(key);
    }
    
    private Lang(String key)
    {
        this.key = key;
    }
    
    public boolean isChanged()
    {
        // Compares the language seen at the last toString with the current static language; Button
        // rebuilds its label when this is true.
        return (string_language != language);
    }
    
    public String toString()
    {
        // Remembering the language here is what lets isChanged report later switches.
        string_language = language;
        return getString(key);
    }
}
