package com.welbelio;

public final class TileModelData extends GeneratedMessage<TileModelData, TileModelData.Builder> implements MessageOrBuilder {
  public static final int ADCODE_FIELD_NUMBER = 2;
  public static final int BYTEDATA_FIELD_NUMBER = 10;
  private static final TileModelData DEFAULT_INSTANCE;
  public static final int FILEMODEL_FIELD_NUMBER = 7;
  public static final int LINKID_FIELD_NUMBER = 1;
  public static final int MODELNAME_FIELD_NUMBER = 9;
  public static final int NOTMODIFIED_FIELD_NUMBER = 4;
  private static volatile MessageParser<TileModelData> PARSER = null;
  public static final int TEXTMODEL_FIELD_NUMBER = 8;
  public static final int TILEID_FIELD_NUMBER = 3;
  public static final int VERSION_FIELD_NUMBER = 5;
  public static final int YAWREJECTIDLIST_FIELD_NUMBER = 6;
  private long adcode_;
  private ByteString byteData_ = ByteString.b;
  private FileModel fileModel_;
  private String textModel_ = "";
  private String modelName_ = "";
  private long version_;
  private boolean notModified_;
  private long tileId_;
  private ProtoLists.RepeatedList<String> yawRejectIdList_ = GeneratedMessage.m();
  private long linkId_;

  @Override // com.welbelio.GeneratedMessage
  protected final Object a(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (TileModelDataSwitchMap.$SwitchMap$com$loc$GeneratedMessage$MethodToInvoke[methodToInvoke.ordinal()]) {
      case 1:
        return new TileModelData();
      case 2:
        return new Builder();
      case 3:
        return a(DEFAULT_INSTANCE, "", new Object[]{"linkId_", "adcode_", "tileId_", "notModified_", "version_", "yawRejectIdList_", "fileModel_", "textModel_", "modelName_", "byteData_"});
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        MessageParser<TileModelData> messageParser = PARSER;
        if (messageParser == null) {
          synchronized (TileModelData.class) {
            messageParser = PARSER;
            if (messageParser == null) {
              messageParser = new DefaultInstanceParser<>(DEFAULT_INSTANCE);
              PARSER = messageParser;
            }
          }
        }
        return messageParser;
      case 6:
        return (byte) 1;
      case 7:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public final ByteString getByteData() {
    return this.byteData_;
  }

  public final String getModelName() {
    return this.modelName_;
  }

  public final boolean getNotModified() {
    return this.notModified_;
  }

  public final String getTextModel() {
    return this.textModel_;
  }

  public final long getVersion() {
    return this.version_;
  }

  static {
    TileModelData tileModelData = new TileModelData();
    DEFAULT_INSTANCE = tileModelData;
    GeneratedMessage.a(TileModelData.class, tileModelData);
  }

  private TileModelData() {
  }

  public static final class Builder extends GeneratedMessage.BuilderBase<TileModelData, Builder> implements MessageOrBuilder {
    private Builder() {
      super(TileModelData.DEFAULT_INSTANCE);
    }
  }
}
