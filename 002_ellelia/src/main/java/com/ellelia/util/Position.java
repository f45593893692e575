package com.ellelia.util;

/**
 * A place in a text: a line and a column, both counted from 1.
 */
public class Position {

  private final int _line;
  private final int _column;

  public Position(int line, int column) {
    _line = line;
    _column = column;
  }

  public int getLine() {
    return _line;
  }

  public int getColumn() {
    return _column;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Position && ((Position) o)._line == _line && ((Position) o)._column == _column;
  }

  @Override
  public int hashCode() {
    return _line * 31 + _column;
  }

  @Override
  public String toString() {
    return _line + ":" + _column; //$NON-NLS-1$
  }
}
