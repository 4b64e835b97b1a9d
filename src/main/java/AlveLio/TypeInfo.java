package AlveLio;

/** A server column type: its JDBC code, its name and its size (-1 when unknown). */
public class TypeInfo
{
  private int typeId;
  private String typeName;
  private int size;

  public int getTypeId() { return typeId; }
  public String getTypeName() { return typeName; }
  public int getSize() { return size; }

  public static class Builder
  {
    private final TypeInfo info = new TypeInfo();

    public Builder setTypeId(int typeId) { info.typeId = typeId; return this; }
    public Builder setTypeName(String typeName) { info.typeName = typeName; return this; }
    public Builder setSize(int size) { info.size = size; return this; }
    public TypeInfo build() { return info; }
  }
}
