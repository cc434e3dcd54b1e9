package com.qualatec.thrift.cloudcampus;

/**
 * Operations are sent as their numbers 0 to 7. A new operation needs a new number and must never
 * reuse an existing one.
 */
public enum FeedOperation implements org.apache.thrift.TEnum {
  Like(0),
  Unlike(1),
  DeleteFeed(2),
  Collect(3),
  UnCollect(4),
  DeleteComment(5),
  CleanMessages(6),
  Vote(7);

  private final int value;

  private FeedOperation(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find the enum value by its integer value.
   * @return null if the value is not found.
   */
  public static FeedOperation findByValue(int value) { 
    // An unknown operation code returns null instead of throwing.
    switch (value) {
      case 0:
        return Like;
      case 1:
        return Unlike;
      case 2:
        return DeleteFeed;
      case 3:
        return Collect;
      case 4:
        return UnCollect;
      case 5:
        return DeleteComment;
      case 6:
        return CleanMessages;
      case 7:
        return Vote;
      default:
        return null;
    }
  }
}
