package com.ixnomex.iVMS.ui.control.liveview.quality;

import java.util.ArrayList;
import java.util.List;

/**
 * 画质列表的一组：标题、当前值和可选项
 */
public class QualityGroup {

    public enum Type {
        STREAM, RESOLUTION, FRAMERATE, BITRATE
    }

    private final String title;
    private final String value;
    private final Type type;
    private final ArrayList<QualityOption> children;

    public QualityGroup(String title, String value, Type type, ArrayList<QualityOption> children) {
        this.title = title;
        this.value = value;
        this.type = type;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public List<QualityOption> getChildren() {
        return children;
    }
}
