/*
 * Reads a property-list style XML document into plain Java collections: each public entry point
 * opens a source (a compiled XML resource, a file path, an app-private file or an asset), wraps it
 * in a pull parser and passes it to analyzeXMLParser. That method skips forward to the first dict
 * or array element. getDictNode and getArrayNode then walk it recursively, handing each leaf
 * element to a typed helper that consumes events up to its own closing tag. Results are
 * HashMap<String, Object> and ArrayList<Object> trees with String, Integer, Double, Date, byte[]
 * and Boolean leaves. Parse and I/O errors are logged rather than thrown, so callers get null or a
 * partly filled tree.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLReader {
	/**
	 * Parses a compiled XML resource by id and returns the root dict as a HashMap or the root
	 * array as an ArrayList, or null when neither is found; the resource parser is closed in the
	 * finally block even if analysis fails.
	 */
	public static Object readInfoFile(Context context, int resId){
		Object ret = null;

		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(resId);
		if(null != parser){
			try {
				ret = analyzeXMLParser(parser);
			} finally {
				parser.close();
			}
		}

		return ret;
	}

	public static Object readInfoFileWithPath(String path){
		Object ret = null;

		if (null != path) {
			int extPos;
			extPos = path.lastIndexOf(".");

			// Rename the file to a .xml extension before reading
			if (-1 != extPos) {
				if (!(path.substring(extPos + 1).equalsIgnoreCase("xml"))) {
					String newPath;
					// Everything after the last dot is swapped, e.g. "cat/list.plist" becomes
					// "cat/list.xml"; once the rename succeeds the old name no longer exists on
					// disk, and a path with no dot is read as is.
					newPath = path.substring(0, extPos) + ".xml";
					File file = new File(path);
					File newFile = new File(newPath);
					// A failed rename returns null without trying to read either name.
					if (!file.renameTo(newFile)) {
						return ret;
					} else {
						path = newPath;
					}
				}
			}
		}

        // The stream is decoded as UTF-8 and closed by try-with-resources; open and parse errors
        // are logged and leave the result null.
        try (FileInputStream stream = new FileInputStream(path))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            ret = analyzeXMLParser(parser);

        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("InputStream Error", e.getMessage());
        }
		return ret;
	}

	/**
	 * Same reading path as readInfoFileWithPath, but Context.openFileInput resolves the name
	 * inside the app's private files directory, so it must be a plain file name without
	 * separators, and no renaming takes place.
	 */
	public static Object readInfoFileForLocal(Context context, String fileName){
		Object inputObject = null;

        try (FileInputStream stream = context.openFileInput(fileName))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            inputObject = analyzeXMLParser(parser);

        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
            Log.e("InputStream Error", e.getMessage());
        }

		return inputObject;
	}

	/**
	 * Reads a plist bundled in the APK assets; fileName is relative to the assets root, and a
	 * missing asset raises IOException, whose stack trace is printed before null is returned.
	 */
	public static Object readInfoFileForAssets(Context context, String fileName){
		Object inputObject = null;
		AssetManager manager = context.getResources().getAssets();

        try (InputStream stream = manager.open(fileName))
        {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            inputObject = analyzeXMLParser(parser);

        } catch (XmlPullParserException e) {
            Log.e("XmlPullParserException", e.getMessage());
        } catch (IOException e) {
    		e.printStackTrace();
		}
        
		return inputObject;
	}


    /**
     * Advances past the XML declaration, doctype and wrapper elements such as plist until the
     * first dict or array start tag, then hands the parser, still on that tag, to the matching
     * walker. That first container is the whole result; anything after it is ignored, and a
     * document with neither returns null.
     */
    private static Object analyzeXMLParser(XmlPullParser parser)
    {
        Object ret = null;

        try
        {
            while (true)
            {
                int iEvent = parser.next();

                if (iEvent == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                else if (iEvent == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    if (name != null)
                    {
                        if ("dict".equals(name))
                        {
                            ret = getDictNode(parser);
                            break;
                        }
                        else if ("array".equals(name))
                        {
                            ret = getArrayNode(parser);
                            break;
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e("IOException", e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("IOException", e.getLocalizedMessage());
            Log.e("IOException", e.getMessage());
        }

        return ret;
    }


    /**
     * Walks a dict whose start tag the parser is on, pairing each key element with the element
     * after it, and returns once its own closing dict tag is consumed. Nested dicts and arrays
     * consume their own closing tags by recursion, so an inner </dict> never ends this loop. A
     * repeated key overwrites the earlier value through HashMap.put.
     */
    private static HashMap<String, Object> getDictNode(XmlPullParser parser)
    {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        // strKey holds the key waiting for its value; null means the next named event should be a
        // key element.
        String strKey = null;


        try {
            while (true)
            {
                int iEvent = parser.next();

                if (iEvent == XmlPullParser.END_DOCUMENT)
                {
                    break;
                }
                else if ((iEvent == XmlPullParser.END_TAG) && ("dict".equals(parser.getName())))
                {
                    break;
                }

                // Text events, including whitespace between elements, have no name and are
                // skipped.
                String tag = parser.getName();

                if (tag == null) {
                    continue;
                }

                // While no key is pending, any tag other than key is ignored, which also drops the
                // end tags of leaf elements. A key with no text yields null, so the value after it
                // is skipped too.
                if (strKey == null) {
                    if ("key".equals(tag)) {
                        strKey = getKeyNode(parser);
                        continue;
                    }
                } else {
                    if ("array".equals(tag)) {
                        ArrayList<Object> ret1 = getArrayNode(parser);
                        ret.put(strKey, ret1);
                    } else if ("dict".equals(tag)) {
                        HashMap<String, Object> ret2 = getDictNode(parser);
                        ret.put(strKey, ret2);
                    } else if ("string".equals(tag)) {
                        Object ret3 = getStringNode(parser);
                        if (ret3 != null) {
                            ret.put(strKey, ret3);
                        } else if (iEvent == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                    } else if ("integer".equals(tag)) {
                        Integer ret4 = getIntegerNode(parser);
                        if (ret4 != null) {
                            ret.put(strKey, ret4);
                        }
                    } else if ("real".equals(tag)) {
                        Double ret5 = getRealNode(parser);
                        if (ret5 != null) {
                            ret.put(strKey, ret5);
                        }
                    } else if ("date".equals(tag)) {
                        Date ret6 = getDateNode(parser);
                        if (ret6 != null) {
                            ret.put(strKey, ret6);
                        }
                    } else if ("data".equals(tag)) {
                        byte[] ret7 = getDataNode(parser);
                        if (ret7 != null) {
                            ret.put(strKey, ret7);
                        }
                    } else if ("true".equals(tag)) {
                        // For an empty element like <true/> the pull parser reports a start and an
                        // end tag; only the start tag stores the value.
                        if (iEvent != XmlPullParser.END_TAG) {
                            boolean ret8 = true;
                            ret.put(strKey, ret8);
                        }
                    } else if ("false".equals(tag) && iEvent != XmlPullParser.END_TAG) {
                        boolean ret9 = false;
                        ret.put(strKey, ret9);
                    }
                    // The pending key is cleared after every value tag, so a value whose helper
                    // returns null, such as an empty string element, or an unknown element leaves
                    // that key out of the map.
                    strKey = null;
                }
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e("IOException", e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("IOException", e.getLocalizedMessage());
            Log.e("IOException", e.getMessage());
        }

        return ret;
    }


    /**
     * Collects the text of a key element up to its closing tag; if the text arrives in several
     * events the last one wins, an empty key returns null, and parser errors are swallowed so
     * whatever was read is returned.
     */
    private static String getKeyNode(XmlPullParser parser)
    {
        String ret = null;
        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("key".equals(parser.getName()))) {
                    break;
                }

        		if(iEvent == XmlPullParser.TEXT){
        			ret = parser.getText();
        		}
        	}
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }

        return ret;
    }


    /**
     * Walks an array whose start tag the parser is on, appending each element in document order
     * until its own closing tag. Leaves whose helper returns null are not added, so an empty
     * string element shortens the list rather than leaving a gap; unknown elements are skipped.
     */
    private static ArrayList<Object> getArrayNode(XmlPullParser parser)
    {
        ArrayList<Object> ret = new ArrayList<Object>();
        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("array".equals(parser.getName())) ) {
					break;
				}

        		String tag = parser.getName();

        		if (tag == null) {
					continue;
				}
        		else if ("array".equals(tag)) {
					ArrayList<Object> ret1 = getArrayNode(parser);
					ret.add(ret1);
				} else if ("dict".equals(tag)) {
					HashMap<String, Object> ret2 = getDictNode(parser);
					ret.add(ret2);
				} else if ("string".equals(tag)) {
					Object ret3 = getStringNode(parser);
					if (ret3 != null) {
						ret.add(ret3);
					}
				} else if ("real".equals(tag)) {
					Double ret4 = getRealNode(parser);
					if (ret4 != null) {
						ret.add(ret4);
					}
				} else if ("integer".equals(tag)) {
					Integer ret5 = getIntegerNode(parser);
					if (ret5 != null) {
						ret.add(ret5);
					}
				} else if ("date".equals(tag)) {
					Date ret6 = getDateNode(parser);
					if (ret6 != null) {
						ret.add(ret6);
					}
				} else if ("data".equals(tag)) {
					byte[] ret7 = getDataNode(parser);
					if (ret7 != null) {
						ret.add(ret7);
					}
				} else if ("true".equals(tag)) {
					// The start tag of <true/> adds the value; the matching end tag carries the
					// same name and is filtered here so the element is not added twice.
					if (iEvent != XmlPullParser.END_TAG) {
						ret.add(Boolean.valueOf(true));
					}
				} else if ("false".equals(tag)) {
					if (iEvent != XmlPullParser.END_TAG) {
						ret.add(Boolean.valueOf(false));
					}
				}
        	}
        } catch (XmlPullParserException e) {
			Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}

        return ret;
    }


    /**
     * Returns the text of a string element, or null when it has no text event, as for
     * <string></string>; callers treat null as no value.
     */
    private static Object getStringNode(XmlPullParser parser)
    {
        String ret = null;

        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("string".equals(parser.getName())) ) {
					break;
				}

        		// Only the first text segment is kept
        		if(iEvent == XmlPullParser.TEXT){
        			String value = parser.getText();
        			if (ret == null) {
        				// The parser has already decoded entities, so "&amp;" arrives as "&". A
        				// tab becomes a space: "a\tb" gives "a b".
        				ret = value.replaceAll("\t", " ");
        			}
        		}
        	}

        } catch (XmlPullParserException e) {
        	Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}
        return ret;
    }


    /**
     * Parses the element text with the Integer constructor, so it must be a base-10 int such as
     * "42" or "-7"; an element without text returns null.
     */
    private static Integer getIntegerNode(XmlPullParser parser)
    {
        Integer ret = null;

        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("integer".equals(parser.getName())) ) {
					break;
				}

        		if(iEvent == XmlPullParser.TEXT){
        			String integer = parser.getText();
        			ret = new Integer(integer);
        		}
        	}
        } catch (XmlPullParserException e) {
        	Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}
        return ret;
    }


    /**
     * Parses the element text with Double.valueOf, e.g. "2.5" gives 2.5; an element without text
     * returns null.
     */
    private static Double getRealNode(XmlPullParser parser)
    {
        Double ret = null;

        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("real".equals(parser.getName())) ) {
					break;
				}

        		if(iEvent == XmlPullParser.TEXT){
        			String real = parser.getText();
        			ret = Double.valueOf(real);
        		}
        	}
        } catch (XmlPullParserException e) {
        	Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}

        return ret;
    }


    /**
     * Reads a date element in the fixed pattern yyyy-MM-dd'T'HH:mm:ss'Z', the same pattern
     * XMLWriter emits. Text that cannot be parsed prints a stack trace and leaves null.
     */
    private static Date getDateNode(XmlPullParser parser)
    {
        Date ret = null;

        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("date".equals(parser.getName())) ) {
					break;
				}

        		if(iEvent == XmlPullParser.TEXT){
        			try {
        				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        				// The 'Z' in the pattern is only a literal, so without the GMT zone the
        				// time would be read in the device's local zone.
        				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        				ret = dateFormat.parse(parser.getText());
        				ret = dateFormat.parse(parser.getText(), new ParsePosition(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
        		}
        	}
        } catch (XmlPullParserException e) {
			Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}

        return ret;
    }


    /**
     * Decodes the Base64 text of a data element; the decoder skips line breaks, so the wrapped
     * output XMLWriter produces decodes back. Invalid Base64 is logged and returns null, which
     * drops the element.
     */
    private static byte[] getDataNode(XmlPullParser parser)
    {
        byte[] ret = null;

        try
        {
        	while(true)
        	{
        		int iEvent = parser.next();

        		if (iEvent == XmlPullParser.END_DOCUMENT) {
        			break;
        		} else if ( (iEvent == XmlPullParser.END_TAG) && ("data".equals(parser.getName())) ) {
					break;
				}

        		if(iEvent == XmlPullParser.TEXT){
        			try {
        				ret = Base64.decode(parser.getText(), Base64.DEFAULT);
					} catch (IllegalArgumentException e) {
						Log.e("IllegalArgumentException", e.getMessage());
					}
        		}
        	}
        } catch (XmlPullParserException e) {
			Log.e("XmlPullParserException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getLocalizedMessage());
			Log.e("IOException", e.getMessage());
		}
        return ret;
    }

}
