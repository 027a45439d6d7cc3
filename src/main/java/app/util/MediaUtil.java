/*
 * Holds static helpers of two kinds: OpenGL ES 2.0 setup and Instagram link parsing. createProgram
 * compiles and attaches two shaders through compileAndAttachShader, links them, and drains the GL
 * error queue with checkGlError. Each of these failures is logged rather than thrown, so the
 * caller still gets a program handle. The link helpers add a scheme with normalizeUrl, test the
 * host with isInstagramUrl and read the post kind or ids from the path. No state is shared; each
 * method works only on its arguments and, for GL calls, on the context current on the calling
 * thread.
 */
package app.util;

import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtil {

    /**
     * GL calls take a direct buffer in native byte order, four bytes per float. flip leaves
     * position 0 and limit array.length, so a reader starts at the first value.
     */
    public static FloatBuffer toFloatBuffer(float[] array) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder());
        FloatBuffer data = buffer.asFloatBuffer();
        data.put(array).flip();
        return data;
    }

    /**
     * A failed compile is only logged, with the info log and the full source, and the shader is
     * still attached. The failure then shows up again as a failed link in createProgram.
     */
    public static void compileAndAttachShader(int type, String source, int program) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[]{0};
        // 35713 = GL_COMPILE_STATUS
        GLES20.glGetShaderiv(shader, 35713, status, 0);
        if (status[0] != 1) {
            String infoLog = GLES20.glGetShaderInfoLog(shader);
            int capacity = String.valueOf(source).length() + String.valueOf(infoLog).length() + 10;
            StringBuilder message = new StringBuilder(capacity);
            message.append(infoLog);
            message.append(", source: ");
            message.append(source);
            Log.e("GlUtil", message.toString());
        }

        GLES20.glAttachShader(program, shader);
        // Deleting right after attaching only flags the shader: GL frees it once it is detached or
        // its program is deleted, so the program keeps working.
        GLES20.glDeleteShader(shader);
        checkGlError();
    }

    /**
     * glGetError hands back one recorded error per call and 0 when none are left. The loop
     * therefore logs every pending error and returns without throwing.
     */
    public static void checkGlError() {
        while(true) {
            int error = GLES20.glGetError();
            if (error == 0) {
                return;
            }

            String errorString = String.valueOf(GLU.gluErrorString(error));
            Log.e("GlUtil", (new StringBuilder("glError ")).append(errorString).toString());
        }
    }

    /**
     * Returns the handle even when linking fails; that failure appears only in the log, so a
     * caller that needs to know must query the link status itself.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        checkGlError();
        // 35633 = GL_VERTEX_SHADER, 35632 = GL_FRAGMENT_SHADER
        compileAndAttachShader(35633, vertexSource, program);
        compileAndAttachShader(35632, fragmentSource, program);
        GLES20.glLinkProgram(program);
        int[] status = new int[]{0};
        // 35714 = GL_LINK_STATUS
        GLES20.glGetProgramiv(program, 35714, status, 0);
        String message;
        if (status[0] != 1) {
            StringBuilder builder = new StringBuilder("Unable to link shader program: \n");
            String infoLog = GLES20.glGetProgramInfoLog(program);
            builder.append(infoLog);
            message = builder.toString();
            Log.e("GlUtil", message);
        }

        checkGlError();
        return program;
    }

    public static boolean isInstagramLink(String url) {
        if (url == null)
            return false;
        if (!isHttpUrl(url)) {
            url = normalizeUrl(url);
        }
        return isInstagramUrl(url);
    }

    /**
     * The first http(s) link in shared text, up to the next white space, so a "#Thumbnail" marker
     * appended to it stays. Text without a link comes back trimmed.
     */
    public static String extractUrl(String text) {
        Matcher matcher = Pattern.compile("https?://\\S+").matcher(text);
        return matcher.find() ? matcher.group() : text.trim();
    }

    /**
     * Slides a window of 14 characters, the length of "story_media_id", across uri. At the first
     * match it skips one character and collects the digits that follow. For
     * "x?story_media_id=3141&y=2", "=" is skipped and "3141" is returned. If the key is absent or
     * no digit follows it, the result is the empty string.
     */
    public static String getHighlightMediaId(String uri) {
        char[] chars = uri.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        int i, j, k;
        for (i = 0, j = 0, k = 14; i < chars.length && k < chars.length; i++, j++, k++) {
            if (uri.substring(j, k).equals("story_media_id")) {
                // skip the separator that follows the key
                k++;
                if (k >= chars.length) {
                    break;
                }
                char c = chars[k];
                while (Character.isDigit(c)) {
                    stringBuilder.append(c);
                    k++;
                    if (k >= chars.length) {
                        break;
                    }
                    c = chars[k];
                }
                return stringBuilder.toString();
            }
        }
        return stringBuilder.toString();
    }

    public static String getStoryMediaId(String url) {
        String withoutScheme = url.substring(8);
        String segment = null;
        try {
            segment = withoutScheme.split("/")[3].split("\\?")[0];
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Ignore the exception
        }
        return segment;
    }

    public static TextView findTextViewWithText(Toolbar toolbar, CharSequence text) {
        TextView result = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                // Toolbar中找到了TextView
                TextView textView = (TextView) child;
                if (TextUtils.equals(textView.getText(), text)) {
                    // TextView的文本和要找的文本相同
                    result = textView;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Folds the high 32 bits onto the low ones before narrowing, since >>> binds tighter than ^.
     * For 0x100000002L, 0x100000002 ^ 0x1 = 0x100000003, and the int cast keeps 3.
     */
    public static int hashLong(long value) {
        long temp = value ^ value >>> 32;
        return (int)temp;
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean isInstagramUrl(String url) {
        return url.startsWith("https://www.instagram.com")
                || url.startsWith("http://www.instagram.com")
                || url.startsWith("https://instagram.com")
                || url.startsWith("http://instagram.com");
    }

    public static String normalizeUrl(String url) {
        return  isHttpUrl(url)
                ? url
                : url.startsWith("http://")
                    ? toHttps(url)
                    : "https://" + url;
    }

    public static String toHttps(String url) {
        String trimmed = url.trim();
        return trimmed.startsWith("https")
                ? url
                : (new StringBuilder(url.length() + 1))
                .append(url.substring(0, 4))
                .append('s')
                .append(url.substring(4))
                .toString();
    }

    public static int getMediaType(String url) {
        if (!isInstagramUrl(url))
            return -1;

        final Uri uri =
                Uri.parse(url.trim()
                        .startsWith("https")
                        ? url
                        : toHttps(url));
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return 0; // a bare host names no post
        String type = segments.get(0);
        if (segments.size() >= 2) {
            String second = segments.get(1);
            Objects.requireNonNull(second);
            byte kind = -1;
            switch(second.hashCode()) {
                case 112:
                    if (second.equals("p")) {
                        kind = 1;
                    }
                    break;
                case 115:
                    if (second.equals("s")) {
                        kind = 2;
                    }
                    break;
                case 3714:
                    if (second.equals("tv")) {
                        kind = 3;
                    }
                    break;
                case 3496474:
                    if (second.equals("reel")) {
                        kind = 4;
                    }
                    break;
                case -1884266413:
                    if (second.equals("stories")) {
                        kind = 0;
                    }
            }

            boolean knownType;
            switch(kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    knownType = true;
                    break;
                default:
                    knownType = false;
            }

            // links like /user/p/... carry the type in the second segment
            if (knownType) {
                type = segments.get(1);
            }
        }

        // This check runs before the switch, because "stories/highlights/..." would otherwise map
        // to 5.
        if (type.equals("stories") && segments.size() >= 2 && segments.get(1).equals("highlights")) {
            return 8;
        }

        switch (type) {
            case "stories":
                return 5;
            case "p":
            case "reel":
                return 1;
            case "s":
                return 8;
            case "tv":
                return 11;
            default:
                if (!type.contains("/")) {
                    return 12;
                }
                return 0;
        }
    }

    /**
     * Signed values -128 to -65 are bytes 0x80 to 0xBF, the UTF-8 continuation bytes. Every other
     * byte, ASCII included, gives true.
     */
    public static boolean isValidUtf8Lead(byte value) {
        return value > -65;
    }

    public static boolean isAsciiByte(byte value) {
        return value >= 0;
    }
}
