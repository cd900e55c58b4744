package unnamed;

public class StringUtil {

    // Last index of c in s between from (inclusive) and to (exclusive), or -1
    public static int findChar(String s, char c, int from, int to) {
        int index = s.lastIndexOf(c, to - 1);
        return index >= from ? index : -1;
    }

    public static void replace(StringBuffer buffer, String from, String to) {
        String text = buffer.toString();
        buffer.setLength(0);
        int start = 0;
        int index;
        while ((index = text.indexOf(from, start)) != -1) {
            buffer.append(text.substring(start, index)).append(to);
            start = index + from.length();
        }
        buffer.append(text.substring(start));
    }
}
