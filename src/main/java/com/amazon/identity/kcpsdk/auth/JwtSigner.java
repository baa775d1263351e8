package com.amazon.identity.kcpsdk.auth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.amazon.identity.auth.device.utils.AppUtils;

public abstract class JwtSigner
{
    private static final String TAG = "com.amazon.identity.kcpsdk.auth.z";

    private static JwtSignerFactory signerFactory = null;

    /**
     * Builds a signed token from the given payload.
     * 
     * @param defaultTokenType the header type used when {@link #getTokenType()} returns null
     * @param payload the token payload
     * @return The token.
     */
    public final String sign(final String defaultTokenType, final JSONObject payload)
    {

        // Construct the header
        final JSONObject header = new JSONObject();
        try
        {
            header.put("typ", (getTokenType() != null) ? getTokenType() : defaultTokenType);
        }
        catch (JSONException e)
        {
            // Should never happen
            throw new RuntimeException(e);
        }

        final String headerPart = JwtSigner.encodeJsonPart(header);
        final String payloadPart = JwtSigner.encodeJsonPart(payload);

        // Construct the token without the signature.
        final String tokenToSign = headerPart + "." + payloadPart;

        byte[] signature;
        try
        {
            signature = tokenToSign.getBytes("UTF-8");
            signature = getSignatureBytes(signature);
        }
        catch (UnsupportedEncodingException e)
        {
            // This should not happen.
            throw new RuntimeException(e);
        }

        final String signaturePart = Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        return tokenToSign + "." + signaturePart;
    }

    /**
     * Encodes a JSON part of a web token as unpadded URL-safe Base64.
     * 
     * @param json the part to encode
     * @return the encoded part
     */
    static String encodeJsonPart(final JSONObject json)
    {
        String strJson = json.toString();
        try
        {
            strJson = Base64.encodeToString(strJson.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
        return strJson;
    }

    abstract byte[] getSignatureBytes(byte[] data);

    public static synchronized JwtSigner getSigner()
    {
        if (signerFactory == null)
        {
            AppUtils.i(TAG, "Jwt Signer Factory is null");
            return null;
        }
        return signerFactory.createSigner();
    }

    abstract boolean isSupported();

    /**
     * type of the token
     * 
     * @return type of the token
     */
    abstract String getTokenType();
}
