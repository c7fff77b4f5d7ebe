// Stand-in for the support library's Fragment (obfuscated as kh): the framework's android.app.Fragment.
package mivevan;

import android.app.Fragment;

public class kh extends Fragment {
}
