-- mw_master.sqlite: packs and puzzles. Cells are "column,row;..." on the odd-q hex grid (HexButton.isAdjacentToHexagon),
-- x <= 6 and y <= 8 so that one Cells string fits layouts 1 and 2; words share no cell.
CREATE TABLE TBL_PACK (
  Pack_Id INTEGER PRIMARY KEY, Pack_Name TEXT NOT NULL UNIQUE,
  iTunes_App_Store_Id TEXT NOT NULL, GOOGLE_APP_STORE_ID TEXT NOT NULL, AMAZON_APP_STORE_ID TEXT NOT NULL,
  Puzzle_Count INTEGER NOT NULL, Published INTEGER NOT NULL DEFAULT 1, Pack_Order INTEGER NOT NULL);
CREATE TABLE TBL_PACK_PUZZLE (
  Pack_Id INTEGER NOT NULL, Puzzle_Id INTEGER NOT NULL, Puzzle_Number INTEGER NOT NULL,
  PRIMARY KEY (Pack_Id, Puzzle_Id), UNIQUE (Pack_Id, Puzzle_Number));
CREATE TABLE TBL_CATEGORY (Category_Id INTEGER PRIMARY KEY, Category_Name_Plural TEXT NOT NULL);
CREATE TABLE TBL_WORD (Word_Id INTEGER PRIMARY KEY, Word TEXT NOT NULL, Category_Id INTEGER NOT NULL);
CREATE TABLE TBL_PUZZLE_WORD (
  Puzzle_Id INTEGER NOT NULL, Word_Id INTEGER NOT NULL, Puzzle_Layout INTEGER NOT NULL, Cells TEXT NOT NULL,
  PRIMARY KEY (Puzzle_Id, Puzzle_Layout, Word_Id));

-- Coconuts (1): the tutorial (1), the difficulty tip (555), a monkey-wrench decoy (3) and 22 more, the 25 that a fresh
-- install keeps (DatabaseFunctions.reduceFreePackPuzzles sets its Puzzle_Count to 25); Jade (2) is given free at
-- every start; Bamboo (3) is a paid 50-puzzle pack; Pathways (17) is hidden until bought; 2014 Dailies is an older
-- daily pack (Pack_Order 3000-3999, Puzzle_Number yyyyMMdd); Test Pack only shows with "Show test cases".
INSERT INTO TBL_PACK VALUES
 (1, 'Coconuts', 'com.telnovel.monkeywrench.coconuts', 'com.telnovel.monkeywrench.coconuts', 'com.telnovel.monkeywrench.coconuts', 25, 1, 1),
 (2, 'Jade', 'com.telnovel.monkeywrench.jade', 'com.telnovel.monkeywrench.jade', 'com.telnovel.monkeywrench.jade', 1, 1, 2),
 (3, 'Bamboo', 'com.telnovel.monkeywrench.bamboo', 'com.telnovel.monkeywrench.bamboo', 'com.telnovel.monkeywrench.bamboo', 50, 1, 3),
 (17, 'Pathways', 'com.telnovel.monkeywrench.pathways', 'com.telnovel.monkeywrench.pathways', 'com.telnovel.monkeywrench.pathways', 100, 1, 17),
 (3001, '2014 Dailies', 'com.telnovel.monkeywrench.dp2014', 'com.telnovel.monkeywrench.dp2014', 'com.telnovel.monkeywrench.dp2014', 3, 1, 3001),
 (100000, 'Test Pack', 'com.telnovel.monkeywrench.testpack', 'com.telnovel.monkeywrench.testpack', 'com.telnovel.monkeywrench.testpack', 1, 0, 9000);

INSERT INTO TBL_PACK_PUZZLE VALUES
 (1, 1, 1), (1, 555, 2), (1, 3, 3), (2, 11, 1), (3, 21, 1), (17, 171, 1),
 (3001, 30001, 20140301), (3001, 30002, 20140302), (3001, 30003, 20140401), (100000, 1001, 1);

INSERT INTO TBL_CATEGORY VALUES
 (1, 'Board Games'), (2, 'Colors'), (3, 'Pets'), (4, 'Tools'), (5, 'Yellow Fruits'), (6, 'Birds'), (7, 'Fish'), (8, 'Trees'),
 (9, 'Floor Coverings'), (10, 'Planets'), (11, 'Fruits'), (12, 'Shapes'), (13, 'Cities'), (14, 'Dogs'), (15, 'Big Cats');

INSERT INTO TBL_WORD VALUES
 (101, 'CHESS', 1), (102, 'RISK', 1), (103, 'RED', 2), (104, 'CAT', 3), (105, 'SAW', 4),
 (106, 'BANANA', 5), (107, 'GRAPEFRUIT', 5), (108, 'LEMON', 5), (109, 'PINEAPPLE', 5),
 (110, 'OWL', 6), (111, 'COD', 7), (112, 'ELM', 8), (113, 'OAK', 8), (114, 'MAT', 9), (115, 'RUG', 9),
 (116, 'MARS', 10), (117, 'VENUS', 10), (118, 'FIG', 11), (119, 'KIWI', 11), (120, 'CIRCLE', 12), (121, 'SQUARE', 12),
 (122, 'New York', 13), (123, 'ROME', 13), (124, 'LAB', 14), (125, 'PUG', 14), (126, 'LION', 15), (127, 'PUMA', 15),
 (128, 'EMU', 6), (129, 'JAY', 6);

-- the same cells for layout 1 (7x15) and layout 2 (10x10)
INSERT INTO TBL_PUZZLE_WORD
SELECT v.column1, v.column2, l.lay, v.column3 FROM (VALUES
 (1, 101, '4,7;5,7;5,6;5,5;4,5'), (1, 102, '2,6;3,6;2,7;1,6'), (1, 103, '3,0;2,0;1,0'), (1, 104, '0,2;0,1;1,1'),
 (1, 105, '0,7;0,8;1,7'), (1, 106, '6,5;6,4;6,3;5,3;4,3;4,2'), (1, 107, '2,2;2,3;1,3;0,4;0,5;1,4;2,4;3,4;3,5;4,6'),
 (1, 108, '2,1;3,1;4,1;5,1;5,0'), (1, 109, '1,8;2,8;3,7;3,8;4,8;5,8;6,8;6,7;6,6'),
 (555, 110, '1,8;2,8;3,8'), (555, 111, '4,0;4,1;5,1'), (555, 112, '4,8;3,7;2,7'), (555, 113, '6,8;5,7;5,8'),
 (3, 104, '0,0;0,1;0,2'), (3, 114, '2,0;1,0;1,1'), (3, 115, '4,0;4,1;4,2'),
 (11, 116, '2,2;1,1;0,2;0,1'), (11, 117, '1,4;1,5;0,6;0,7;0,8'),
 (21, 118, '4,3;5,3;6,3'), (21, 119, '4,4;3,3;2,3;1,3'),
 (171, 120, '6,1;5,1;6,2;6,3;5,2;5,3'), (171, 121, '5,6;4,6;3,5;2,6;1,6;1,7'),
 (1001, 122, '1,5;2,6;3,6;4,7;3,7;2,8;3,8'), (1001, 123, '4,6;3,5;3,4;2,5'),
 (30001, 124, '3,5;4,5;4,6'), (30001, 125, '2,8;1,7;1,6'),
 (30002, 126, '4,0;4,1;5,1;5,2'), (30002, 127, '0,8;0,7;1,7;2,8'),
 (30003, 128, '3,8;3,7;4,7'), (30003, 129, '5,2;5,3;4,4')
) v CROSS JOIN (SELECT 1 AS lay UNION ALL SELECT 2) l;

-- Coconuts 4-25: puzzles 104-125 with the words of puzzle 21
INSERT INTO TBL_PACK_PUZZLE WITH RECURSIVE n(i) AS (SELECT 4 UNION ALL SELECT i + 1 FROM n WHERE i < 25) SELECT 1, 100 + i, i FROM n;
INSERT INTO TBL_PUZZLE_WORD SELECT pp.Puzzle_Id, w.Word_Id, w.Puzzle_Layout, w.Cells FROM TBL_PACK_PUZZLE pp JOIN TBL_PUZZLE_WORD w
 ON w.Puzzle_Id = 21 WHERE pp.Pack_Id = 1 AND pp.Puzzle_Number > 3;
