/*
 * Reads one UTF-8 JSON object from a stream and maps its fields onto a BTS. The constructor parses
 * the whole stream at once and keeps the result, and getObject converts it on demand. Errors are
 * printed, not thrown. If parsing fails, jsonObj stays null, the conversion then fails inside
 * getObject, and getObject returns null.
 */
package es.bravero.manager.tipos.location;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JSONReader {

    private JSONObject jsonObj;

    public JSONReader(InputStream stream)
    {
        try
        {
            String jsonStr = getStringFromInputStream(stream);
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BTS getObject()
    {
        BTS bts = null;
        try
        {
            bts = readJSONtoObject(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bts;
    }

    private String getStringFromInputStream(InputStream stream) throws UnsupportedEncodingException
    {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf-8"), 8);
        try
        {
            String line;
            // Each line is trimmed and joined with no separator, so only indentation and line
            // breaks between tokens are dropped.
            while ((line = br.readLine()) != null)
                stringBuilder.append(line.trim());
        }
        catch (Exception e)
        {
            // A read error keeps whatever text was gathered before it, which the constructor then
            // tries to parse.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private BTS readJSONtoObject(JSONObject json)
    {
        // Missing coordinates become 0 and a missing range becomes -1. Other missing integers fall
        // back to optInt's 0, and a missing changeable becomes false.
        Double lon = json.optDouble("lon",0);
        Double lat = json.optDouble("lat",0);
        Integer mcc = json.optInt("mcc");
        Integer mnc = json.optInt("mnc");
        Integer lac = json.optInt("lac");
        Integer cellid = json.optInt("cellid");
        Integer averageSignalStrength = json.optInt("averageSignalStrength");
        Integer range = json.optInt("range",-1);
        Integer samples = json.optInt("samples");
        Boolean changeable = json.optBoolean("changeable");
        String radio = json.optString("radio");
        Integer cid = json.optInt("cid");
        Integer rnc = json.optInt("rnc");

        return new BTS(lon,
                lat,
                mcc,
                mnc,
                lac,
                cellid,
                averageSignalStrength,
                range,
                samples,
                changeable,
                radio,
                cid,
                rnc
        );


    }
}
