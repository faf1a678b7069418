-- The Referrals database: groups have Internalname ''; children name their parent's Displayname.
CREATE TABLE specializations (Parent TEXT, Displayname TEXT NOT NULL, Internalname TEXT NOT NULL DEFAULT '');
INSERT INTO specializations VALUES
(NULL, 'Internal medicine', ''),
(NULL, 'Surgery', ''),
(NULL, 'Other services', ''),
('Internal medicine', 'Cardiology', 'cardiology'),
('Internal medicine', 'Pulmonology', 'pulmonology'),
('Internal medicine', 'Endocrinology', 'endocrinology'),
('Internal medicine', 'Gastroenterology', 'gastroenterology'),
('Surgery', 'General surgery', 'general_surgery'),
('Surgery', 'Cardiac surgery', 'cardiac_surgery'),
('Other services', 'Emergency department', 'emergency'),
('Other services', 'Family medicine', 'family_medicine');
