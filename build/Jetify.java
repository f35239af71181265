/*
 * Builds one jetifier Processor from the library's default config with the keep-previous
 * timestamps policy, then hands it a single input-to-output file mapping. Both arguments are
 * required; with fewer than two, args[1] throws ArrayIndexOutOfBoundsException.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Collections;

/**
 * Build step (build/aar.sh): rewrites an AAR built on the old support library to androidx with
 * jetifier-processor, which has no command line of its own. Usage: Jetify IN.aar OUT.aar
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // The singleton set holds exactly one pair, args[0] read and args[1] written, so each run
        // converts one archive.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))),
                true, false);
    }
}
