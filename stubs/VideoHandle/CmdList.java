// Stand-in for the ffmpeg wrapper library's VideoHandle.CmdList: the words of one ffmpeg command line.
package VideoHandle;

import java.util.ArrayList;

public class CmdList extends ArrayList<String> {

    // Empty words are skipped, so a split text starting with a space adds no empty argument.
    public CmdList append(String s) {
        if (!s.isEmpty()) {
            add(s);
        }
        return this;
    }

    public CmdList append(int i) {
        return append(String.valueOf(i));
    }

    public CmdList append(float f) {
        return append(String.valueOf(f));
    }

    public CmdList append(String[] words) {
        for (String word : words) {
            append(word);
        }
        return this;
    }
}
