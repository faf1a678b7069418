-- The Diagnoses database: one table per diagnosis list; the app's default list is "terms".
-- parentIdentifier is NULL at the top level; code is NULL for rows that only group others;
-- subElementCounter counts a row's children; see points at another row's identifier.
CREATE TABLE terms (identifier TEXT NOT NULL, displayName TEXT, parentIdentifier TEXT, title TEXT NOT NULL,
                    code TEXT, subElementCounter INTEGER NOT NULL DEFAULT 0, see TEXT, seeAlso TEXT);
INSERT INTO terms VALUES
('I00-I99', 'I00-I99', NULL, 'Diseases of the circulatory system', NULL, 4, NULL, NULL),
('I20-I25', 'I20-I25', 'I00-I99', 'Ischaemic heart diseases', NULL, 2, NULL, NULL),
('I20.9', 'I20.9', 'I20-I25', 'Angina pectoris, unspecified', 'I20.9', 0, NULL, NULL),
('I21.9', 'I21.9', 'I20-I25', 'Acute myocardial infarction, unspecified', 'I21.9', 0, NULL, NULL),
('I30-I52', 'I30-I52', 'I00-I99', 'Other forms of heart disease', NULL, 3, NULL, NULL),
('I30.9', 'I30.9', 'I30-I52', 'Acute pericarditis, unspecified', 'I30.9', 0, NULL, NULL),
('I48.91', 'I48.91', 'I30-I52', 'Atrial fibrillation, unspecified', 'I48.91', 0, NULL, NULL),
('I50.9', 'I50.9', 'I30-I52', 'Heart failure, unspecified', 'I50.9', 0, NULL, NULL),
('I10', 'I10', 'I00-I99', 'Essential (primary) hypertension', 'I10', 0, NULL, NULL),
('heart-attack', 'Heart attack', 'I00-I99', 'Heart attack', NULL, 0, 'I21.9', NULL),
('J00-J99', 'J00-J99', NULL, 'Diseases of the respiratory system', NULL, 3, NULL, NULL),
('J09-J18', 'J09-J18', 'J00-J99', 'Influenza and pneumonia', NULL, 2, NULL, NULL),
('J11.1', 'J11.1', 'J09-J18', 'Influenza with other respiratory manifestations', 'J11.1', 0, NULL, NULL),
('J18.9', 'J18.9', 'J09-J18', 'Pneumonia, unspecified organism', 'J18.9', 0, NULL, NULL),
('J40-J47', 'J40-J47', 'J00-J99', 'Chronic lower respiratory diseases', NULL, 2, NULL, NULL),
('J44.1', 'J44.1', 'J40-J47', 'Chronic obstructive pulmonary disease with acute exacerbation', 'J44.1', 0, NULL, NULL),
('J45.909', 'J45.909', 'J40-J47', 'Asthma, unspecified', 'J45.909', 0, NULL, NULL),
('J20.9', 'J20.9', 'J00-J99', 'Acute bronchitis, unspecified', 'J20.9', 0, NULL, NULL),
('E00-E89', 'E00-E89', NULL, 'Endocrine, nutritional and metabolic diseases', NULL, 2, NULL, NULL),
('E05.90', 'E05.90', 'E00-E89', 'Thyrotoxicosis, unspecified', 'E05.90', 0, NULL, NULL),
('E11.9', 'E11.9', 'E00-E89', 'Type 2 diabetes mellitus without complications', 'E11.9', 0, NULL, NULL),
('R00-R99', 'R00-R99', NULL, 'Symptoms, signs and abnormal findings', NULL, 4, NULL, NULL),
('R00.2', 'R00.2', 'R00-R99', 'Palpitations', 'R00.2', 0, NULL, NULL),
('R07.9', 'R07.9', 'R00-R99', 'Chest pain, unspecified', 'R07.9', 0, NULL, NULL),
('R42', 'R42', 'R00-R99', 'Dizziness and giddiness', 'R42', 0, NULL, NULL),
('R50.9', 'R50.9', 'R00-R99', 'Fever, unspecified', 'R50.9', 0, NULL, NULL);
