UPDATE Guides SET latestVersion=1401600000, guideupdate=1401600000 WHERE id=260
------------
INSERT INTO POIs (id, poiname, guideid) VALUES (26008, '花港观鱼', 260)
