-- mw_daily.sqlite: downloaded daily puzzles, keyed by Puzzle_Id (yyyyMMdd, or yyyyMMdd1 for a bonus); shipped empty.
CREATE TABLE TBL_CATEGORY (
  Puzzle_Id INTEGER NOT NULL, Category_Id INTEGER NOT NULL, Category_Name_Plural TEXT NOT NULL,
  PRIMARY KEY (Puzzle_Id, Category_Id));
CREATE TABLE TBL_WORD (
  Puzzle_Id INTEGER NOT NULL, Word_Id INTEGER NOT NULL, Word TEXT NOT NULL, Category_Id INTEGER NOT NULL,
  PRIMARY KEY (Puzzle_Id, Word_Id));
CREATE TABLE TBL_PUZZLE_WORD (
  Puzzle_Id INTEGER NOT NULL, Word_Id INTEGER NOT NULL, Puzzle_Layout INTEGER NOT NULL, Cells TEXT NOT NULL,
  PRIMARY KEY (Puzzle_Id, Puzzle_Layout, Word_Id));
