// Stand-in for the JPush Android SDK 2.x (not served by any registry): result of setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
