-- mw_user.sqlite: the player's state; shipped empty (any status row would turn the first-run funnel off).
CREATE TABLE tbl_Puzzle_Status (
  Puzzle_Id INTEGER NOT NULL, Pack_Id INTEGER NOT NULL, Puzzle_Status INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (Puzzle_Id, Pack_Id));
CREATE TABLE tbl_Word_Status (
  Puzzle_Id INTEGER NOT NULL, Pack_Id INTEGER NOT NULL, Word_Id INTEGER NOT NULL, Word_Status INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (Puzzle_Id, Pack_Id, Word_Id));
CREATE TABLE tbl_Current_Puzzle (
  Pack_Id INTEGER PRIMARY KEY, Puzzle_Id INTEGER NOT NULL);
CREATE TABLE tbl_Purchased_Packs (
  Store_Id TEXT PRIMARY KEY, PurchaseType TEXT);
PRAGMA user_version = 2;
