// Stand-in for com.umeng.socialize.media.TencentWbShareContent (Umeng social SDK, not obtainable here): the content shared to TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {

    public TencentWbShareContent() {
        super(SHARE_MEDIA.TENCENT);
    }
}
