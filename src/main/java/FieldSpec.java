/**
 * Pairs a field name with a width that is fixed at construction and read back through getters.
 */
class FieldSpec {
  private String name;
  private int width;
  
  public FieldSpec (String name, int width) {
    this.name = name;
    this.width = width;
    // Clamps the width to the range 1 to 255, so 0 becomes 1 and 300 becomes 255.
    this.width = Math.max (1, this.width);
    this.width = Math.min (255, this.width);
  }
  
  public String getName() { return name; }
  public int getWidth() { return width; }
}
