package webtool.net;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

import webtool.app.WebtoolConstants;

/**
 * Digest Authentication Mechanism.
 * Digest authentication authenticates a user while protecting the
 * password and provides no encryption service. If the quality of protection
 * option is used, the digest string includes a Quality of Protection value,
 * which is also sent in the Authorization header.
 */
public class DigestAuthenticator {
    /**
     * Shown through AppLogger when a challenge value is not enclosed in double quotes.
     */
    private static final String STR_WWW_AUTH_NOT_TO_SPEC = WebtoolConstants.get("www.auth.not.to.spec");
    private static final String MD5 = "md5"; //$NON-NLS-1$
    private static final String AUTH_INFO = "auth-info"; //$NON-NLS-1$

    /**
     * Eight digits because the nonce count is sent as exactly eight hex digits.
     */
    private static final String ZERO_PADDING = "00000000"; //$NON-NLS-1$

    //
    // Algorithm Options
    //
    private static final String MD5_SESS = "md5-SESS"; //$NON-NLS-1$

    //
    // Field Names
    //
    private static final String QOP_NAME = "qop"; //$NON-NLS-1$
    private static final String NONCE_NAME = "nonce"; //$NON-NLS-1$
    private static final String REALM_NAME = "realm"; //$NON-NLS-1$
    private static final String OPAQUE_NAME = "opaque"; //$NON-NLS-1$
    private static final String ALGORITHM_NAME = "algorithm"; //$NON-NLS-1$

    // Authorization Header constants
    private static final String DIGEST_SCHEME = "Digest "; //$NON-NLS-1$
    private static final String USERNAME_PARAM = "username=\""; //$NON-NLS-1$
    private static final String REALM_PARAM = "realm=\""; //$NON-NLS-1$
    private static final String NONCE_PARAM = "nonce=\""; //$NON-NLS-1$
    private static final String URI_PARAM = "uri=\""; //$NON-NLS-1$
    private static final String QOP_PARAM = "qop=\""; //$NON-NLS-1$
    private static final String NC_PARAM = "nc="; //$NON-NLS-1$
    private static final String ALGORITHM_PARAM = "algorithm=\""; //$NON-NLS-1$
    /**
     * Written in place of the algorithm field only when algor is null.
     */
    private static final String ALGORITHM_MD5_PARAM = "algorithm=\"md5\", "; //$NON-NLS-1$
    private static final String CNONCE_PARAM = "cnonce=\""; //$NON-NLS-1$
    private static final String OPAQUE_PARAM = "opaque=\""; //$NON-NLS-1$
    private static final String RESPONSE_PARAM = "response=\""; //$NON-NLS-1$

    // constants for string mappings
    private static final String MD5_SESS_LOWER = "md5-sess"; //$NON-NLS-1$


    private static final String ZERO = "0"; //$NON-NLS-1$

    //
    // Local Fields
    //
    private String user; // username
    private String pass; // password

    private String method; // "GET", "POST", etc.
    private String file; // request URI
    private String realm;
    private String nonce;
    private String count;
    private String cnonce;
    private String qop;
    private String opaque;
    private String algor;
    private int ncount;
    MessageDigest md;


    //
    // Digest Public Interface
    //
    public DigestAuthenticator(String username, String password,
        String httpMethod, String fileName) {

        user = username;
        pass = password;
        // The method is uppercased here and in setMethod, so "get" and "GET" hash the same.
        method = httpMethod.toUpperCase();
        file = fileName;
        // Defaults to md5 until a challenge or setAlgorithm says otherwise.
        algor = MD5;
        try {
            md = MessageDigest.getInstance(MD5);
        }
        catch (NoSuchAlgorithmException e) {
            // you got problems if you can not find 'md5'
            md = null;
        }
    }

    public void setAuthentication(String username, String password) {
        user = username;
        pass = password;
    }

    public void setQop(String q) {
        // A value of "auth-info", in any case, leaves qop unchanged.
        if (q.equalsIgnoreCase(AUTH_INFO)) {
            return;
        }
        qop = q;
    }

    public void setCNonce(String c) {
        cnonce = c;
    }

    /**
     * Builds a 32-character cnonce from 16 random bytes, two hex digits per byte. For example,
     * byte 10 gives "0a".
     */
    public void setCNonceToRandomString() {
        Random rand = new SecureRandom();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            String hex = Integer.toHexString(rand.nextInt(256));
            if (hex.length() == 1) {
                buffer.append(ZERO);
            }
            buffer.append(hex);
        }
        cnonce = buffer.toString();
    }

    /**
     * The nonce count restarts at 1 for a first or different nonce and goes up by one each time
     * the same nonce is set again.
     */
    public void setNonce(String n) {
        if (nonce == null) { //new nonce
            ncount = 1;
        }
        else if (!n.equals(nonce)) { //new nonce
            ncount = 1;
        }
        else {
            ncount++; //nonce reused
        }

        nonce = n;

        // Left-pads the count to eight hex digits. For example, the 26th use gives "1a", which
        // becomes "0000001a".
        String hexCount = Integer.toHexString(ncount);
        String zeros = new String(ZERO_PADDING).substring(hexCount.length());
        count = zeros + hexCount;
    }

    public void setMethod(String meth) {
        method = meth.toUpperCase();
    }

    public void setURI(String uri) {
        file = uri;
    }

    public void setRealm(String r) {
        realm = r;
    }

    /**
     * A null algorithm falls back to md5. Accepted names are stored uppercased, for example
     * "md5-sess" becomes "MD5-SESS". Any other name returns false and leaves algor as it was.
     */
    public boolean setAlgorithm(String algorithm) {
        if (algorithm == null) {
            algor = MD5;
            return true;
        }
        if (algorithm.equalsIgnoreCase(MD5) ||
            algorithm.equalsIgnoreCase(MD5_SESS)) {
            algor = algorithm.toUpperCase();
            return true;
        }
        else {
            return false;
        }
    }

    public void parseHeader(String header) {
        // The first space-separated token is the scheme and is dropped. The tokenizer then
        // switches to commas for the name=value pairs.
        StringTokenizer st = new StringTokenizer(header.trim(), " "); //$NON-NLS-1$
        String part = st.nextToken(); //eat "Digest "

        while (st.hasMoreTokens()) {
            part = st.nextToken(",").trim(); //$NON-NLS-1$
            // A quoted value may itself contain commas, so tokens are rejoined until its closing quote.
            while (part.indexOf("=\"") >= 0 && !part.endsWith("\"") && st.hasMoreTokens()) { //$NON-NLS-1$ //$NON-NLS-2$
                part = (part + "," + st.nextToken(",")).trim(); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Names are matched case-sensitively and unknown names are ignored. A part with no '='
            // yields the whole part as both name and value.
            int firstEquals = part.indexOf("="); //$NON-NLS-1$
            String name = firstEquals >= 0 ? part.substring(0, firstEquals)
                : part;
            String value = part.substring(firstEquals + 1, part.length());

            if (name.equals(QOP_NAME)) {
                // A list of options is offered; "auth" is chosen when present.
                String[] qops = getValueFromQuotedString(value).split(","); //$NON-NLS-1$
                qop = qops[0].trim();
                for (String q : qops) {
                    if (q.trim().equalsIgnoreCase("auth")) { //$NON-NLS-1$
                        qop = q.trim();
                    }
                }
            }
            else if (name.equals(NONCE_NAME)) {
                // Goes through setNonce so that a repeated nonce advances the nonce count.
                setNonce(getValueFromQuotedString(value));
            }
            else if (name.equals(REALM_NAME)) {
                realm = getValueFromQuotedString(value);
            }
            else if (name.equals(OPAQUE_NAME)) {
                opaque = getValueFromQuotedString(value);
            }
            else if (name.equals(ALGORITHM_NAME)) {
                algor = value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") //$NON-NLS-1$ //$NON-NLS-2$
                    ? value.substring(1, value.length() - 1) : value;
            }
        }
    }

    /**
     * Strips one pair of surrounding double quotes. An unquoted value is reported and returned
     * unchanged.
     */
    private String getValueFromQuotedString(String qs) {
        if (StringUtil.startsWith(qs, "\"") && StringUtil.endsWith(qs, "\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            qs = qs.substring(1, qs.length() - 1);
        }
        else {
            AppLogger.showMessage(STR_WWW_AUTH_NOT_TO_SPEC);
        }
        return qs;
    }

    /**
     * Fields are written in a fixed order, each followed by ", ", and null fields are skipped. The
     * response comes last with no trailing separator.
     */
    public String createHeader() {
        StringBuilder header = new StringBuilder(DIGEST_SCHEME);
        if (user != null) {
            header.append(USERNAME_PARAM).append(user).append("\", "); //$NON-NLS-1$
        }
        if (realm != null) {
            header.append(REALM_PARAM).append(realm).append("\", "); //$NON-NLS-1$
        }
        if (nonce != null) {
            header.append(NONCE_PARAM).append(nonce).append("\", "); //$NON-NLS-1$
        }
        if (file != null) {
            header.append(URI_PARAM).append(file).append("\", "); //$NON-NLS-1$
        }
        if (qop != null) {
            header.append(QOP_PARAM).append(qop).append("\", "); //$NON-NLS-1$
        }
        if (count != null) {
            // The nonce count is written as a bare token, not quoted.
            header.append(NC_PARAM).append(count).append(", "); //$NON-NLS-1$ // this one can not be put in quotes
        }
        if (algor != null) {
            header.append(ALGORITHM_PARAM).append(algor).append("\", "); //$NON-NLS-1$
        }
        else {
            header.append(ALGORITHM_MD5_PARAM);
        }
        if (cnonce != null) {
            header.append(CNONCE_PARAM).append(cnonce).append("\", "); //$NON-NLS-1$
        }
        if (opaque != null) {
            header.append(OPAQUE_PARAM).append(opaque).append("\", "); //$NON-NLS-1$
        }
        // Computed from the fields as they stand now, so set nonce, cnonce, qop and algorithm
        // before this call.
        header.append(RESPONSE_PARAM).append(Digest()).append("\""); //$NON-NLS-1$

        return header.toString();
    }

    /**
     * Order matters: parsing first supplies realm, nonce and qop, and a fresh cnonce is then made
     * for every header built.
     */
    public String createHeader(String wwwAuthenticateHeader) {
        parseHeader(wwwAuthenticateHeader);
        setCNonceToRandomString();
        return this.createHeader();
    }

    //
    // Private Helper Methods
    //

    private String Digest() {
        //Assume h() is the hash function.
        String digest = ""; //$NON-NLS-1$

        // Any required field that is an empty string makes the response empty rather than a hash.
        if (user.length() == 0 || realm.length() == 0 || method.length() == 0 ||
            file.length() == 0 || nonce.length() == 0 || cnonce.length() == 0) {
            return digest;
        }

        // Both helpers reset md and consume it, so they must run before the final update.
        String a1 = getA1(); // a1 = Digest-A1
        String a2 = getA2(); // a2 = Digest-A2
        md.reset();

        // Without qop the response is MD5(HA1:nonce:HA2). With qop it also includes nc, cnonce and
        // qop.
        if (qop == null) { // no quality of protection
            digest = a1 + ":" + nonce + ":" + a2; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            // digest = h(a1) : nonce : count : cnonce: qop: h(a2)
            digest = a1 + ":" + nonce + ":" + count + ":" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                cnonce + ":" + qop + ":" + a2; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // getBytes uses the platform default charset.
        md.update(digest.getBytes());
        // 16 is the MD5 digest length in bytes, giving 32 hex characters.
        return convert(md.digest(), 16); //assuming md5
    }

    private String getA1() {             //Digest-A1 =
        md.reset();
        // id = username:realm:password
        String digest = user + ":" + realm + ":" + pass; //$NON-NLS-1$ //$NON-NLS-2$
        // digest() also resets md, so the md5-sess step below starts from a clean state.
        md.update(digest.getBytes());
        digest = convert(md.digest(), 16);

        // Compared in lower case so that "MD5-SESS" from setAlgorithm matches.
        if (algor.toLowerCase().equals(MD5_SESS_LOWER) == false) {
            return digest;
        }

        // digest = digest:nonce:cnonce
        digest += ":" + nonce + ":" + cnonce; //$NON-NLS-1$ //$NON-NLS-2$
        // For md5-sess, HA1 = MD5(hex(MD5(user:realm:pass)):nonce:cnonce).
        md.update(digest.getBytes());
        return convert(md.digest(), 16);
    } // method getA1()

    private String getA2() {             //Digest-A2 =
        md.reset();
        //a2 = method:file - MD5
        String digest = method + ":" + file; //$NON-NLS-1$
        md.update(digest.getBytes());
        return convert(md.digest(), 16);
    } // method getA2()

    /**
     * Hex-encodes the first length bytes of buf. Length must not exceed buf.length.
     */
    private String convert(byte[] buf, int length) {
        StringBuilder sb = new StringBuilder();

        for (int x = 0; x < length; x++) {
            int y = buf[x];
            // Java bytes are signed, so -1 is mapped to 255 and becomes "ff".
            if (y < 0) {
                y += 256;
            }
            String d = Integer.toHexString(y);
            if (d.length() == 1) {
                sb.append(ZERO);
            }
            sb.append(d);
        }
        return sb.toString();
    } // method convert()
}
