/*
 * Stores one cell's grid position, selection state, size and hit radius. It maps the position to a
 * pixel centre and a flat index for hit-testing.
 */
package map.hex;

/**
 * Hex 一个单元格的所有信息
 */
public class HexCell {
    /**
     * 单元格所在的列、行。
     */
    private int q, r;

    /**
     * 选中状态
     */
    private boolean selected;

    /**
     * 一个单元格的大小
     */
    private int size;

    /**
     * 区域半径。
     */
    private float radius;

    public HexCell() {
    }

    /**
     * 一维数组， 索引从上往下，从左到右，0 开始计。
     */
    public int getIndex() {
        // Rows are three cells wide: q = 2, r = 1 gives 2 + 3 * 1 = 5.
        return q + 3 * r;
    }

    /**
     * 获取单元格中心点 X 坐标。
     *
     * @return X
     */
    public int getPixelX() {
        // size is half the spacing between centres: with size 40, q = 0 centres at 40 and q = 1 at
        // 120. Rows follow the same rule, so the centres sit on a square grid.
        return 1 * size * (q * 2 + 1);
    }

    /**
     * 获取单元格中心点 Y 坐标。
     *
     * @return Y
     */
    public int getPixelY() {
        return 1 * size * (r * 2 + 1);
    }

    public float getRadius() {
        return radius;
    }

    public int getQ() {
        return q;
    }

    public int getR() {
        return r;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 是否在区域内
     */
    public boolean containsPoint(int x, int y) {
        // The test is strictly inside, so a point exactly radius away counts as outside, and with
        // the default radius of 0 no point matches. radius is set separately from size.
        double dis = Math.sqrt((x - getPixelX()) * (x - getPixelX()) + (y - getPixelY()) * (y - getPixelY()));
        return (dis < radius);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setQ(int q) {
        this.q = q;
    }

    public void setR(int r) {
        this.r = r;
    }
}
