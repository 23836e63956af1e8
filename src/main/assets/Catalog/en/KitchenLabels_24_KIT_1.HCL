<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0">
<dict>
	<key>LayoutKind</key>
	<integer>10</integer>
	<key>LWAttribute</key>
	<dict>
		<key>LWTemplateName</key>
		<string>KitchenLabels</string>
	</dict>
	<key>LWLayoutTemplate</key>
	<dict>
		<key>LWSupportedTapeWidths</key>
		<string>12,18,24</string>
		<key>LWTapeDefaultWidth</key>
		<integer>24</integer>
		<key>LWMargins</key>
		<string>LWMarginsStandard</string>
		<key>LWTapeDirection</key>
		<string>LWTapeDirectionHorizontal</string>
		<key>LWTapeColor</key>
		<string>Black_on_White</string>
		<key>LWTapeLengthAuto</key>
		<true/>
	</dict>
</dict>
</plist>
