package com.ixnomex.iVMS.ui.control.liveview.quality;

/**
 * 画质列表的一个可选项
 */
public class QualityOption {
    private final QualityGroup.Type type;
    private final int index;
    private final String name;
    private boolean selected = false;

    public QualityOption(QualityGroup.Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public QualityGroup.Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
