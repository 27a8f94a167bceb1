// Stand-in for the OpenInstall SDK's install-data callback (obfuscated name a_2).
package r1;

import com.fm.openinstall.model.AppData;

public abstract class a_2 {
    public abstract void b(AppData appData);
}
